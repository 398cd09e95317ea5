package org.bellavex.igearspunch;

/**
 * One punch as the punch screen fills it: position, geocoded address and local time.
 */
public class PunchItem {
	public double lat;
	public double lng;
	public String location;
	public String time;
}
