/*
 * Holds the inputs of one request: a JSON object, a URL, a parameter string, a string map and an
 * HTTP method, all handed to RequestHelper by AsynRequestTask.
 */
package galdetec.crm.app.api;

import java.util.HashMap;

import org.json.JSONObject;

public class AsynRequestTaskParameter 
{
	/**
	 * Stays "get" unless the constructor receives a non-null method.
	 */
	String RequestMethod="get";
	JSONObject jsonobject;
	String strUrl;
	String requestPara;
	HashMap<String, String> map;
	public AsynRequestTaskParameter(JSONObject jsonobject,String strUrl,String requestPara,HashMap<String, String> map,String RequestMethod)
	{
		this.jsonobject = jsonobject;
		this.strUrl = strUrl ;
		this.requestPara = requestPara;
		this.map = map;
		if(RequestMethod!=null)
		this.RequestMethod = RequestMethod;
	}
}
