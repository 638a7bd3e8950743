/*
 * Callback interface that receives the URL of a clicked image as a string.
 */
package galdetec.crm.app.common;

public interface OnWebViewImageListener {  
    /** 
     * 回调方法，回调图片的url值 
     */  
    public void onImageClick(String imageUrl);  
}
