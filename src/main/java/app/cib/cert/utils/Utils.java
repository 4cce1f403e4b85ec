package app.cib.cert.utils;

import java.util.HexFormat;
import java.util.regex.Pattern;

public class Utils {
    
    public static String bytes2HexStr(byte[] bytes){
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }
    
    public static byte[] hexStr2Bytes(String hexStr){
        return HexFormat.of().parseHex(hexStr);
    }
    
    /**
     * Splits str at each occurrence of separator, taken literally (not as a regular expression)
     */ 
    public static String[] splitStr(String str, String separator){
        return str.split(Pattern.quote(separator), -1);
    }
}
