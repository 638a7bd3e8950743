/*
 * Reads the response of a connection the caller has already prepared and sent, and applies the
 * session check a second time. rerequest joins the body lines into one string and parses it as
 * JSON; errorcode 1 is treated as a final logout.
 */
package galdetec.crm.app.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppContext;

/*
 * 再试一次
 */

public class ReHttpHelp {
	private URLConnection connection;
	private AppContext appContext;
	public ReHttpHelp(AppContext appContext, URLConnection connection){
		this.appContext=appContext;
		this.connection=connection;
	}
	
	public JSONObject rerequest() throws JSONException, IOException{
		String sTotalString = "";
		InputStream l_urlStream2 = connection.getInputStream();
		// 读出所有数据
		BufferedReader l_reader2 = new BufferedReader(new InputStreamReader(
				l_urlStream2));
		
		while (true) {
			String sCurrentLine = l_reader2.readLine();
			if (sCurrentLine == null) {
				break;
			}
			sTotalString += sCurrentLine;

		}
		l_reader2.close();
		// 把json信息保存到json对象中
		JSONObject o2 = new JSONObject(sTotalString);
		// A missing errorcode throws JSONException to the caller; code 1 clears login info,
		// notifies the unlogin handler and returns null instead of the object.
		int errorcode = o2.getInt("errorcode");
		if (errorcode==1) {
			appContext.Logout();//如果再次登录失败，就判断为已退出登陆
			appContext.cleanLoginInfo();
			
			appContext.getUnLoginHandler().sendEmptyMessage(1);
			o2=null;
		}
		return o2;
		
	}

}
