/*
 * Lets a page call a static method, by name, on a class inside the container's package, passing
 * primitive or string arguments written as text, and replies with the method's result as a quoted
 * JSON string. Arguments arrive as one flat array whose first half holds values and second half
 * their type names; processJsParams turns it into parallel value and Class arrays used for the
 * reflective lookup. Every failure the catch clauses list ends in the same status-1 reply.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;
import android.util.Log;

import com.calvalio.webcontainer.jsbridge.JSBridgeReflectMethodHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectMethodBridgeHandler implements JSBridgeReflectMethodHandler {
    // A page may call only the container's own classes, not any class of the app or the platform.
    private static final String ALLOWED_PACKAGE = "com.calvalio.webcontainer.";
    private static final String FAIL = "{\"status\":\"1\",\"msg\":\"reflect method fail\"}";

    @Override
    public void handlerReflectMethod(Context context, String methodName,
                                     String className, String[] params, JSCallBackFunction callBackFunction) {
        Log.d("ReflectMethodHandler", "class->" + className + methodName + ", params"
                + (params == null ? 0 : params.length)+",Thread is "+Thread.currentThread().getName());
        // The prefix check runs before Class.forName, so classes outside the package are never
        // loaded; className must be non-null here.
        if (!className.startsWith(ALLOWED_PACKAGE)) {
            callBackFunction.onCallBack(FAIL);
            return;
        }
        try {
            Class clazz = Class.forName(className);
            Object methodResult;

            // An even length is read as value/type pairs; zero length also lands here and looks up
            // a no-argument method, while null or an odd length falls back to the no-argument
            // lookup below.
            if (params != null && params.length % 2 != 1) {
                Object[] inputParam = new Object[params.length / 2];
                Class<?>[] classType = new Class[params.length / 2];
                processJsParams(inputParam, classType, params);

                Method method = clazz.getMethod(methodName, classType);
                // The Class object is passed as the receiver, which reflection ignores when the
                // method is static.
                methodResult = method.invoke(clazz, inputParam);
            } else {
                Method method = clazz.getMethod(methodName);
                methodResult = method.invoke(clazz);
            }

            // String.valueOf turns a null or void result into the text null, and JSONObject.quote
            // escapes it so the reply stays valid JSON.
            callBackFunction.onCallBack("{\"status\":\"0\",\"msg\":" + JSONObject.quote(String.valueOf(methodResult)) + "}");
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // a non-static method, or an empty value for a char
            e.printStackTrace();
        }
        callBackFunction.onCallBack(FAIL);
    }


    /**
     * 将数据类型和数据值放入java的相应集合中
     * eg: 参数 ["100", "int"]
     * 第一个参数为 inputParam[0] = 100; classType[0] = int
     */
    private void processJsParams(Object[] inputParam, Class<?>[] classType, String[] params) {
        // Example: values 100 and abc with types int and String give count 4 and half 2; i=2 fills
        // slot 0 with int.class and 100, and i=3 fills slot 1 with String.class and abc.
        int count = params.length;
        int half = count / 2;

        for (int i = half; i < count; i++) {
            // 前半部分是参数值，后半部分是参数的类型
            int params_index = i - (count / 2);
            // Type names are matched by substring in this fixed order, so the first type word
            // found decides; a name matching none is treated as String.
            if (params[i].contains("int")) {
                classType[params_index] = int.class;
                // Bad numeric text throws NumberFormatException here, which the caller catches and
                // answers with the failure reply.
                inputParam[params_index] = Integer.valueOf(params[params_index]);
            } else if (params[i].contains("boolean")) {
                classType[params_index] = boolean.class;
                inputParam[params_index] = Boolean.valueOf(params[params_index]);
            } else if (params[i].contains("char")) {
                classType[params_index] = char.class;
                // Only the first character is used, so the value xyz passes x.
                inputParam[params_index] = params[params_index].charAt(0);
            } else if (params[i].contains("double")) {
                classType[params_index] = double.class;
                inputParam[params_index] = Double.valueOf(params[params_index]);
            } else if (params[i].contains("float")) {
                classType[params_index] = float.class;
                inputParam[params_index] = Float.valueOf(params[params_index]);
            } else if (params[i].contains("long")) {
                classType[params_index] = long.class;
                inputParam[params_index] = Long.valueOf(params[params_index]);
            } else if (params[i].contains("short")) {
                classType[params_index] = short.class;
                inputParam[params_index] = Short.valueOf(params[params_index]);
            } else if (params[i].contains("byte")) {
                classType[params_index] = byte.class;
                inputParam[params_index] = Byte.valueOf(params[params_index]);
            } else {
                classType[params_index] = String.class;
                inputParam[params_index] = String.valueOf(params[params_index]);
            }
        }
    }
}
