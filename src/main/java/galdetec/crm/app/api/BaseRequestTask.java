/*
 * Result callback; taskParameter, being an interface field, is a static final null.
 */
package galdetec.crm.app.api;

public interface BaseRequestTask 
{
	public Object taskParameter = null;
	public Object execute(Object returnObject)throws Exception;
}
