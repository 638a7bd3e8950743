/*
 * Runs one request described by an AsynRequestTaskParameter. AsynRequestUrl passes the parameters,
 * together with a callback built in the constructor, to RequestHelper; the callback stores the
 * result and forwards it to any listener set through setOnReturnListener.
 */
package galdetec.crm.app.api;

import java.util.HashMap;

import org.json.JSONObject;

public class AsynRequestTask {
	BaseReturnJsonObject ro;
	Object jsonobject = null;
	AsynRequestTaskParameter taskPara;
		public AsynRequestTask(AsynRequestTaskParameter taskPara)
		{
			this.taskPara=taskPara;
			rt=new BaseRequestTask()
			{
				@Override
				public Object execute(Object ReturnObject)throws Exception {
					jsonobject = ReturnObject;
					// If no listener is set when the result arrives, the result is only kept in
					// jsonobject.
					if(ro!=null){
						ro.returnJsonObject(jsonobject);
						}
					return jsonobject;
				}
			};
		}

	BaseRequestTask rt;
	public void setOnReturnListener(BaseReturnJsonObject ro)
	{
		this.ro=ro;
	}
	public void AsynRequestUrl()
	{
		RequestHelper rh =new RequestHelper(taskPara);
		rh.setOnResulteListener(rt);
		try {
			rh.RequestURL();
		} catch (Exception e) {e.printStackTrace();	}
	}
	public static AsynRequestTask CreateRequestTask(JSONObject jsonobject,String strUrl,String requestPara,HashMap<String, String> map,String RequestMethod)
	{
		return new AsynRequestTask(new AsynRequestTaskParameter(jsonobject,strUrl,requestPara,map,RequestMethod));
	}
	
	
	
}
