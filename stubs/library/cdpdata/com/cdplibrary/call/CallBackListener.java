// Stand-in for the cdpdata (数据宝) OCR/identity SDK's result callback library.cdpdata.com.cdplibrary.call.CallBackListener.
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {
    void onSuccess(String result);

    void onFailure(String msg);
}
