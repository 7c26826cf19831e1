// Stands in for xUtils 2's com.lidroid.xutils.http.RequestParams: the fields and files of a
// request, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {

    final List<String> names = new ArrayList<String>();
    /** A String (possibly null) or a File, one for each name. */
    final List<Object> values = new ArrayList<Object>();

    public void addBodyParameter(NameValuePair nameValuePair) {
        addBodyParameter(nameValuePair.getName(), nameValuePair.getValue());
    }

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
    }

    boolean hasFile() {
        for (Object value : values) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
