/*
 * Pairs a JSON object with a Thread, both fixed by the constructor.
 */
package galdetec.crm.app.api;

import org.json.JSONObject;

public class AsynReturnPara 
{
	JSONObject jsonobject;
	Thread t;
	public AsynReturnPara(JSONObject jsonobject,Thread t)
	{
		this.jsonobject=jsonobject;
		this.t = t;
	}
}
