/*
 * A plain data holder with four public String fields and no behavior.
 */
package org.bellavex.igearspunch;

class IGT 
{
	public String appname;
	public String appicon;
	public String appdesc;
	public String download;
}
