/*
 * Writes one debug log line under a fixed tag, built by joining the three constants below in their
 * listed order.
 */
package CTOS;

import android.util.Log;

final class CTOS_CtEMVEDL_VERSION
{
	private final static String CTOS_CtEMVEDL_JAR_VERSION_STR = "v0.0.3";
	private final static String CTOS_CtEMVEDL_JAR_DATE_STR = "-20190822";
	private final static String CTOS_CtEMVEDL_JAR_BUILD_NUMT_STR = "-00000001";
	
	protected static final void showVersion()
   	{
   		 Log.d ("CTOS.CtEMVEDL_jar", CTOS_CtEMVEDL_JAR_VERSION_STR+CTOS_CtEMVEDL_JAR_DATE_STR+CTOS_CtEMVEDL_JAR_BUILD_NUMT_STR);
   	}	   		
}
