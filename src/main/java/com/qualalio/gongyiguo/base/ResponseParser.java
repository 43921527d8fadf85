/*
 * Turns a JSON reply into model objects keyed by class name. Each top-level key is cut at its
 * first non-word character and converted by ApiHelper.toClassName, and the class of that name in
 * the model package is instantiated. An object value is stored in models and an array value in
 * modelLists; getModel and getModelList read them back by that name.
 */
package com.qualalio.gongyiguo.base;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.Lombok;

import com.qualalio.gongyiguo.util.ApiHelper;

public class ResponseParser {

    private String action;
    private String code;
    private String message;
    private String result;
    /**
     * Both maps build up across parse calls, and a later reply with the same model name replaces
     * the earlier entry.
     */
    private Map models = new HashMap();
    private Map modelLists = new HashMap();

    // Instantiates the model class and copies every matching public field from the JSON object as a string.
    private BaseModel buildModel(String className, JSONObject json)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        // The class needs a public no-argument constructor; a missing class or a failed
        // instantiation propagates out of parse.
        BaseModel model = (BaseModel)Class.forName(className).newInstance();
        Class modelClass = model.getClass();
        // Each key is tried on its own, and only public String fields receive values: a key with
        // no matching public field, or with a field of another type, is skipped.
        for(Iterator iterator = json.keys(); iterator.hasNext();)
            try
            {
                String fieldName = (String)iterator.next();
                String value = json.getString(fieldName);
                Field field = modelClass.getField(fieldName);
                field.setAccessible(true);
                field.set(model, value);
            }
            catch(Exception exception) { }

        return model;
    }

    private String toModelName(String key)
    {
        // "user_list" stays whole because the underscore is a word character, while "user-list"
        // and "user.info" both keep only "user".
        String parts[] = key.split("\\W");
        if(parts.length > 0)
            key = parts[0];
        return ApiHelper.toClassName(key);
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String value)
    {
        action = value;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String value)
    {
        code = value;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String value)
    {
        message = value;
    }

    public Object getModel(String name)
    {
        return models.get(name);
    }

    public ArrayList getModelList(String name)
    {
        ArrayList arraylist = (ArrayList)modelLists.get(name);
        if(arraylist != null && arraylist.size() == 0)
        {
        }
        return arraylist;
    }

    public void parse(String text)
    {
        try
        {
            result = text;
            if(text != null && text.length() > 0)
            {
                // A body that is not a JSON object makes this constructor throw, and the exception
                // is rethrown unchecked below.
                JSONObject jsonobject = new JSONObject(text);
                for(Iterator iterator = jsonobject.keys(); iterator.hasNext();)
                {
                    String key = (String)iterator.next();
                    String modelName = toModelName(key);
                    String className = "com.qualalio.gongyiguo.model." + modelName;
                    JSONArray jsonarray = jsonobject.optJSONArray(key);
                    if(jsonarray == null)
                    {
                        JSONObject item = jsonobject.optJSONObject(key);
                        // A value that is neither an array nor an object aborts the whole parse;
                        // models already built for earlier keys stay in the maps.
                        if(item == null)
                            throw new Exception("Message result is invalid");
                        models.put(modelName, buildModel(className, item));
                    } else
                    {
                        ArrayList arraylist = new ArrayList();
                        for(int i = 0; i < jsonarray.length(); i++)
                            arraylist.add(buildModel(className, jsonarray.optJSONObject(i)));

                        modelLists.put(modelName, arraylist);
                    }
                }

            }
        }
        catch(Throwable throwable)
        {
            // sneakyThrow rethrows checked exceptions undeclared, so callers see the original
            // exception type.
            throw Lombok.sneakyThrow(throwable);
        }
    }

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("action=").append(action).append(" code=").append(code).append(" message=").append(message).append(" result= ").append(result).toString();
    }
}
