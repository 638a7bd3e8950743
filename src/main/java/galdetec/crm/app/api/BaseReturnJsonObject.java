/*
 * Listener that AsynRequestTask calls with each request result.
 */
package galdetec.crm.app.api;

public interface BaseReturnJsonObject
{
	public void returnJsonObject(Object returnObject);
}
