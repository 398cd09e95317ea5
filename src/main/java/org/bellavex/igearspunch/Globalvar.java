/*
 * Process-wide static values shared across the app include a debug flag that gates the verbose
 * logs and the contact and server settings. Each JSON endpoint is formed by appending a script
 * name to SERVER_HTTPS. Mutable fields hold member details and counters.
 */
package org.bellavex.igearspunch;

public class Globalvar {
	
	public static boolean DEBUG = false;
	
	public static String email_subject = " Server Mode";
	public static String infoemail = "support@app.example";
	public static String SERVER_HTTPS = "https://server.example/my_punch/frontend/";
	
	/**
	 * These concatenations run once at class initialization, so a later change to SERVER_HTTPS
	 * does not alter them.
	 */
	public static String JSON_MEMBER_LOGIN = SERVER_HTTPS+"json_member_login.php?"; 
	
	public static String JSON_RECORD_GET = SERVER_HTTPS+"json_record_get.php?";
	public static String JSON_RECORD_SAVE = SERVER_HTTPS+"json_record_save.php?";
	
	public static String JSON_PUNCH_STATUS = SERVER_HTTPS+"json_punch_status.php?";
	
	public static String VERSIONNAME = "1.4";
	
	public static int num_of_times = 0;
	public static int show_banner = -1;
	public static String ADMOB_BANNER = "YOUR_ADMOB_BANNER_ID";
	
	public static String pkey = "";
	public static String login_id = "";
	public static String fullname = "";
	public static String lastname = "";
	public static String firstname = "";
	public static String phone = "";
	public static String start_time = "";
	public static String end_time = "";
}
