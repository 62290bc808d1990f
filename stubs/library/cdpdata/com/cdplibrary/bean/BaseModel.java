// Stand-in for the cdpdata (数据宝) SDK's response envelope library.cdpdata.com.cdplibrary.bean.BaseModel ({"data": ...}).
package library.cdpdata.com.cdplibrary.bean;

public class BaseModel<T> {
    public T data;
}
