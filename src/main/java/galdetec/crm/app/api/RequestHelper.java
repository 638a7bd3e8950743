/*
 * Runs one request on a new thread and hands the parsed JSON to a BaseRequestTask set beforehand
 * through setOnResulteListener.
 */
package galdetec.crm.app.api;

import android.os.Looper;

/**
 * Http请求助手类
 * */
public class RequestHelper {
	AsynRequestTaskParameter taskPara;
	AsynReturnPara returnPara;
	BaseRequestTask brt;
	Object jsonobject=null;
	public RequestHelper(AsynRequestTaskParameter taskPara){
		this.taskPara=taskPara;
	}
	public void setOnResulteListener(BaseRequestTask brt){
		this.brt=brt;
	}
	
	public void RequestURL() throws Exception{
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Only "get" issues a request; any other value passes null to brt. Looper.prepare
				// lets the callback create handlers on this thread, and loop keeps it running
				// afterwards.
				if(taskPara.RequestMethod.equals("get")){
					jsonobject=HttpHelp.HttpGetConnHelp(taskPara.strUrl, null, null);
				}
				
				if(brt!=null){
					try {
						brt.execute(jsonobject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Looper.loop();
			}
			
		});
		t.start();
	}
}
