/*
 * Looks up a city name for an IP address by fetching a remote HTTP text page and cutting the name
 * out of its GBK-decoded text with getCityNameInStr. Any exception in the fetch or the parsing is
 * printed and yields null.
 */
package com.brasavel.capsule.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationUtil {

    public static String getCityNameByIp(String ip) {
        String cityName = null;

        InputStream is;
        try {
            URL url = new URL("http://whois.pconline.com.cn/ip.jsp?ip=" + ip);
            HttpURLConnection connect = (HttpURLConnection) url.openConnection();
            is = connect.getInputStream();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            int rc = 0;
            byte[] buff = new byte[256];
            // Reads the whole response in 256-byte chunks; read returns -1 at the end of the
            // stream, which ends the loop.
            while ((rc = is.read(buff, 0, 256)) > 0) {
                outStream.write(buff, 0, rc);
            }
            System.out.println(outStream);

            byte[] b = outStream.toByteArray();

            outStream.close();
            is.close();
            connect.disconnect();

            // The bytes are decoded as GBK only after the full body is collected, so multi-byte
            // characters split across chunks stay intact.
            String address = new String(b, "GBK");

            cityName = getCityNameInStr(address);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cityName;
    }

    /**
     * Applies the first matching rule. Text starting with one of four listed characters gives
     * everything before the first 市. Text with both 省 and 市 gives what lies between them, so
     * 'A省B市' yields 'B'. Text with no 省 that ends in 市 loses that last character. Otherwise the
     * string is returned unchanged, and null stays null.
     */
    public static String getCityNameInStr(String str) {
        String cityName = str;

        if (str == null) {
            cityName = null;
        } else if (str.startsWith("北") || str.startsWith("上") || str.startsWith("重") || str.startsWith("天")) {
            cityName = str.substring(0, str.indexOf("市"));
        } else if (str.indexOf("省") != -1 && str.indexOf("市") != -1) {
            cityName = str.substring(str.indexOf("省") + 1, str.indexOf("市"));
        } else if (str.indexOf("省") == -1 && str.indexOf("市") == (str.length() - 1)) {
            cityName = str.substring(0, str.length() - 1);
        }

        return cityName;
    }

}
