// Stand-in for the cdpdata (数据宝) SDK's account check result library.cdpdata.com.cdplibrary.bean.CheckUserModel:
// the products (OCR, real-name check) the account may use.
package library.cdpdata.com.cdplibrary.bean;

import java.util.List;

public class CheckUserModel {
    public List<Object> interfaceProductOne;
    public List<Object> interfaceProductTwo;
}
