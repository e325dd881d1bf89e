/*
 * Builds the table that maps request numbers to handler methods. registerReuqstHandler treats
 * every static int field of the given R.xml class as a resource id, parses that XML, and records
 * each request element's class and method names; RequestHandle later reads that table through
 * getHandler on worker threads. One lazily created instance holds the table for the whole process.
 */
package com.dorlaria.request;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 请求注册中心：读取 res/xml 中根节点为 &lt;requests&gt; 的文件，
 * 每个 &lt;request key="" class="" method=""/&gt; 登记一个请求编号的处理方法。其他 xml（如 Cordova 的 config.xml）跳过。
 */
public class RequestCenter {

    private static RequestCenter instance;

    private final HashMap<Integer, String[]> handlers = new HashMap<>();

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized RequestCenter getInstance() {
        if (instance == null) {
            instance = new RequestCenter();
        }
        return instance;
    }

    public void registerReuqstHandler(Context ctx, Class<?> xmlRClass) throws Exception {
        for (Field f : xmlRClass.getFields()) {
            // Only static int fields are resource ids; anything else on the class is ignored.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                continue;
            }
            XmlResourceParser parser = ctx.getResources().getXml(f.getInt(null));
            try {
                int type = parser.next();
                // Skips the XML declaration and other leading events to reach the root element, or
                // the end of an empty document.
                while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    type = parser.next();
                }
                // This continue still passes through the finally block, so skipped files have
                // their parser closed too.
                if (type != XmlPullParser.START_TAG || !"requests".equals(parser.getName())) {
                    continue;
                }
                for (type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "request".equals(parser.getName())) {
                        // A missing or non-numeric key attribute throws NumberFormatException,
                        // which ends registration with that exception; a key seen again overwrites
                        // the earlier entry, and since getFields order is unspecified, which file
                        // wins across files is not fixed.
                        int key = Integer.parseInt(parser.getAttributeValue(null, "key"));
                        // Writes and reads both lock the map, because lookups run on pool threads
                        // while registration may still be running.
                        synchronized (handlers) {
                            handlers.put(key, new String[]{parser.getAttributeValue(null, "class"),
                                    parser.getAttributeValue(null, "method")});
                        }
                    }
                }
            } finally {
                parser.close();
            }
        }
    }

    /**
     * @return {类名, 方法名}，未登记时为 null
     */
    public String[] getHandler(int key) {
        synchronized (handlers) {
            return handlers.get(key);
        }
    }
}
