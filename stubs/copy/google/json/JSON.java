package copy.google.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Stand-in for the relocated Gson the SDK was built with: hands on to com.google.gson.Gson.
 */
public class JSON {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
