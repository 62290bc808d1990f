// Stand-in for the cdpdata (数据宝) SDK's JSON helper library.cdpdata.com.cdplibrary.util.GsonUtils,
// on gson: parses {"data": ...} into BaseModel<T>; null when the text is not such JSON.
package library.cdpdata.com.cdplibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import library.cdpdata.com.cdplibrary.bean.BaseModel;

public class GsonUtils {

    private static GsonUtils instance;

    private final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static synchronized GsonUtils getInstance() {
        if (instance == null) {
            instance = new GsonUtils();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> BaseModel<T> fromJson(String json, Class<T> dataClass) {
        try {
            return (BaseModel<T>) gson.fromJson(json, TypeToken.getParameterized(BaseModel.class, dataClass).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
