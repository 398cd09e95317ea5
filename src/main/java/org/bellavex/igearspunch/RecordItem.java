/*
 * Holds one attendance record: the raw fields from the server plus display strings computed by
 * RecordActivity. The punch-out fields and the derived strings stay null while a record is still
 * open.
 */
package org.bellavex.igearspunch;

import java.util.Date;

public class RecordItem {
	public String pkey;
	public Date punch_in_time;
	public Date punch_out_time;
	public String punch_in_address;
	public String punch_out_address;
	public String punch_in_lat;
	public String punch_in_lng;
	public String punch_out_lat;
	public String punch_out_lng;
	public String time_in_string;
	public String time_out_string;
	public String late_string;
	public String early_string;
	public String working_string;

}
