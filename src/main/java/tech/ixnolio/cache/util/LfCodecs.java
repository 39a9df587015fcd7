/*
 * Converts Java values to and from a compact tagged byte format: encode writes a DType tag
 * followed by a payload, and decode reads the tag and rebuilds the value. JSONObject and JSONArray
 * go through encodeJSONObject and encodeJSONArray, which call encode again for each member with
 * isLen set, so every nested variable-size value carries a 3-byte length. parseJSONObject and
 * parseJSONArray read those lengths to find member boundaries, while a top-level variable value
 * without a length runs to the end of the input.
 */
package tech.ixnolio.cache.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Set;

import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

public class LfCodecs {
	
	public static final String KEY_BOOLEAN = "B";
	public static final String KEY_SHORT = "T";
	public static final String KEY_INT = "I";
	public static final String KEY_LONG = "L";
	
	public static final String KEY_FLOAT = "F";
	public static final String KEY_DOUBLE = "D";
	public static final String KEY_CHAR = "C";
	public static final String KEY_STRING = "S";
	
	public static final String KEY_BTYEBUFFER = "a";
	public static final String KEY_JSONARRAY = "A";
	public static final String KEY_JSONOBJECT = "O";
	
	static final Charset UTF_8 = Charset.forName("UTF-8");
	
	/**
	 * Starts from a 4-byte buffer that grows as needed and encodes without a length prefix, so the
	 * result is tag plus payload as decode(byte[]) expects.
	 */
	public static byte[] encode(Object val){
		ByteStream bs = ByteStream.allocate(4);
		encode(bs,val,false);
		return bs.toByteArray();
	}
	
    /**
     * isLen picks the _LEN tags with a 3-byte length for text, byte arrays, buffers, objects and
     * arrays; null, booleans, empty values, numbers and dates have fixed sizes and ignore it.
     */
    public static void encode(ByteStream bs,Object val,boolean isLen){
		if(val == null){
			bs.put(DType.NULL);
			return;
		}
		if (val instanceof String) {
        	if( ((String) val).isEmpty()){
				bs.put(DType.EMPTY_STRING);
			}else if(isLen) {
				bs.putBytes(DType.STRING_LEN, ((String) val).getBytes(UTF_8));
			}else {
				bs.put(DType.STRING).writeBytes(((String) val).getBytes(UTF_8));
			}
        } else if (val instanceof Number) {
        	Number num = (Number)val;
        	// A Float or Double whose value lies strictly between these two bounds, and that a float
        	// holds exactly, becomes a 4-byte FLOAT. Zero, negative numbers and other values become an
        	// 8-byte DOUBLE, so 0.1 keeps its double value.
        	if(val instanceof Double || val instanceof Float){
        		double v = num.doubleValue();
        		if(v < Float.MAX_VALUE && v > Float.MIN_VALUE && (float) v == v){
        			bs.put(DType.FLOAT).writeBytes(ByteUtil.getBytes(num.floatValue()));
				}else {
        			bs.put(DType.DOUBLE).writeBytes(ByteUtil.getBytes(num.doubleValue()));
				}
			}else {
				// Other numbers go through longValue, so any fraction is dropped. The bounds are
				// strict: 100 becomes a 2-byte SHORT, but 32767 itself becomes a 4-byte INT, and
				// 5000000000 a LONG.
				long v = num.longValue();
				if(v<Short.MAX_VALUE && v > Short.MIN_VALUE){
					bs.put(DType.SHORT).writeBytes(ByteUtil.getBytes(num.shortValue()));
				}else if(v< Integer.MAX_VALUE && v > Integer.MIN_VALUE){
					bs.put(DType.INT).writeBytes(ByteUtil.getBytes(num.intValue()));
				}else {
					bs.put(DType.LONG).writeBytes(ByteUtil.getBytes(num.longValue()));
				}
			}
        } else if (val instanceof Date) {
            // A Date is stored as its epoch milliseconds and decodes back as a new Date.
            bs.put(DType.DATE).writeBytes(ByteUtil.getBytes(((Date)val).getTime()));
        } else if (val instanceof Boolean) {
			if((Boolean) val){
				bs.put(DType.BOOLEAN_TRUE);
			}else {
				bs.put(DType.BOOLEAN_FALSE);
			}
        } else if (val instanceof byte[]) {
        	if( ((byte[])val).length == 0){
        		bs.put(DType.EMPTY_BYTESTREAM);
        	}else if(isLen) {
				bs.putBytes(DType.BYTE_STREAM_LEN, (byte[]) val);
			}else {
				bs.put(DType.BYTE_STREAM).writeBytes((byte[]) val);
			}
        } else if(val instanceof ByteBuffer) {
			// The bytes from position to limit, read through a duplicate so the caller's position stays.
			ByteBuffer buf = ((ByteBuffer)val).duplicate();
			byte[] tmp = new byte[buf.remaining()];
			buf.get(tmp);
			if( tmp.length == 0){
				bs.put(DType.EMPTY_BYTESTREAM);
			}else if(isLen) {
				bs.putBytes(DType.BYTE_STREAM_LEN,tmp);
			}else {
				bs.put(DType.BYTE_STREAM).writeBytes(tmp);
			}
		} else if(val instanceof JSONObject){
        	if(((JSONObject) val).isEmpty()){
        		bs.put(DType.EMPTY_JSONOBJECT);
			}else {
        		encodeJSONObject(bs,isLen, (JSONObject)val);
			}
		} else if(val instanceof JSONArray){
        	if(((JSONArray) val).isEmpty()){
        		bs.put(DType.EMPTY_JSONARRAY);
			}else {
        		encodeJSONArray(bs,isLen, (JSONArray)val);
			}
        } else {
			 // Any other type is stored as its toString text in UTF-8 and decodes as a String, not
			 // as the original type.
			 if(isLen) {
				 bs.putBytes(DType.STRING_LEN, val.toString().getBytes(UTF_8));
			 }else {
				 bs.put(DType.STRING).writeBytes(val.toString().getBytes(UTF_8));
			 }
        }
    }
    /**
     * With isLen the length slot is reserved right after the tag and patched once all members are
     * written; without it the body has no length and must run to the end of the input. Each member
     * is the key text, a zero byte, and the value encoded with a length.
     */
    private static void encodeJSONObject(ByteStream bs,boolean isLen,JSONObject obj){
    	Set<String> keys = obj.keySet();
    	if(isLen) {
    		int mark = bs.put(DType.JSONOBJECT_LEN).mark();
			for(String key : keys){
				Object o = obj.get(key);
				bs.put(key).putEnd();
				encode(bs,o,true);
			}
			bs.markEnd(mark);
		}else {
			bs.put(DType.JSONOBJECT); 
			for(String key : keys){
				Object o = obj.get(key);
				bs.put(key).putEnd();
				encode(bs,o,true);
			}
		}
    }
    /**
     * Same layout as encodeJSONObject but without keys: each element is a tag, an optional 3-byte
     * length and its payload.
     */
    private static void encodeJSONArray(ByteStream bs,boolean isLen,JSONArray obj){
    	if(isLen) {
			int mark = bs.put(DType.JSONARRAY_LEN).mark();
			int j = obj.size();
			for (int i = 0; i < j; i++) {
				encode(bs, obj.get(i), true);
			}
			bs.markEnd(mark);
		}else {
			bs.put(DType.JSONARRAY);
			int j = obj.size();
			for (int i = 0; i < j; i++) {
				encode(bs, obj.get(i), true);
			}
		}
    }

    /**
     * The body repeats key bytes, a zero byte, a tag, an optional 3-byte length and the payload
     * until the data ends. Truncated or corrupt data throws IllegalArgumentException.
     */
    public static JSONObject parseJSONObject(byte[] data){
	    JSONObject obj = new JSONObject();

	    int pos = 0;
	    int keyStart = 0;
	    try {
			do {
				// each key is terminated by a zero byte, followed by the encoded value
				if (data[pos++] == 0x00) {
					// pos already points past the zero byte, so the key spans keyStart up to pos
					// minus one.
					byte[] tmp = new byte[pos - keyStart - 1];
					System.arraycopy(data, keyStart, tmp, 0, tmp.length);
					String key = ByteUtil.getString(tmp);

					DType type = DType.make(data[pos++]);
					int len = type.mlen;

					if (type == DType.JSONOBJECT_LEN || type == DType.JSONARRAY_LEN || type == DType.STRING_LEN || type == DType.BYTE_STREAM_LEN || type == DType.CHAR_STREAM_LEN) {
						// Little-endian length: bytes 2C 01 00 give 300.
						len = (0xff & data[pos++]) | (0xff00 & (data[pos++] << 8)) | (0xff0000 & (data[pos++] << 16));
					}else if(len == -1){
						// A variable type without a prefix takes all remaining bytes.
						len = data.length - pos;
					}

					tmp = new byte[len];
					System.arraycopy(data, pos, tmp, 0, len);
					pos += len;

					obj.put(key,decode(type,tmp));

					// The next key begins right after this value's payload.
					keyStart = pos;
				}
			}while (pos < data.length);
		}catch (Exception e){
	    	throw new IllegalArgumentException(e.getLocalizedMessage(), e);
		}

	    return obj;
    }


    /**
     * Reads elements in the same tag, length, payload layout until the input ends. Nothing wraps
     * exceptions here, so an empty or truncated array throws an index exception directly.
     */
    public static JSONArray parseJSONArray(byte[] data){
    	JSONArray obj = new JSONArray();
    	int pos = 0;

		do {
			DType type = DType.make(data[pos++]);
			int len = type.mlen;
			if (type == DType.JSONOBJECT_LEN || type == DType.JSONARRAY_LEN || type == DType.STRING_LEN || type == DType.BYTE_STREAM_LEN || type == DType.CHAR_STREAM_LEN) {
				len = (0xff & data[pos++]) | (0xff00 & (data[pos++] << 8)) | (0xff0000 & (data[pos++] << 16));
			}else if(len == -1){
				len = data.length - pos;
			}
			byte[] tmp = new byte[len];
			System.arraycopy(data, pos, tmp, 0, len);
			pos += len;

			obj.fluentAdd(decode(type, tmp));

		}while (pos < data.length);

		return obj;
	}
	
	/**
	 * The first byte is the tag and the rest the payload; {0x01} yields true. Null or empty input
	 * gives null.
	 */
	public static Object decode(byte[] data){
		if(data == null || data.length == 0)return null;
		byte[] tmp = new byte[data.length - 1];
		System.arraycopy(data,1,tmp,0,tmp .length);
		DType dt = DType.make(data[0]);
		return decode(dt,tmp);
	}
	
	/**
	 * Plain and _LEN variants decode alike, since the payload is already cut to size. A ByteBuffer
	 * and CHAR_STREAM both come back as byte[]. CHAR_STREAM_LEN has no case and reaches the final
	 * null.
	 */
	public static Object decode(DType type,byte[] data){
		switch (type){
			case BOOLEAN_FALSE: return false;
			case BOOLEAN_TRUE: return true;
			case NULL: return null;
			case EMPTY_STRING: return "";
			case EMPTY_BYTESTREAM: return new byte[0];
			case EMPTY_JSONARRAY: return new JSONArray();
			case EMPTY_JSONOBJECT: return new JSONObject();
			case STRING_LEN: return ByteUtil.getString(data);
			case BYTE_STREAM_LEN: return data;
			case JSONOBJECT_LEN: return parseJSONObject(data);
			case JSONARRAY_LEN: return parseJSONArray(data);
			case BYTE_STREAM: case CHAR_STREAM:return data;
			case DOUBLE:return ByteUtil.getDouble(data);
			case FLOAT:return ByteUtil.getFloat(data);
			case INT:return ByteUtil.getInt(data);
			case JSONARRAY:return parseJSONArray(data);
			case JSONOBJECT:return parseJSONObject(data);
			case LONG:return ByteUtil.getLong(data);
			case DATE:return new Date(ByteUtil.getLong(data));
			case SHORT:return ByteUtil.getShort(data);
			case STRING:return ByteUtil.getString(data);
		}
		return null;
	}

	/**
	 * Formats bytes as uppercase two-digit hex, each followed by a space: {10, -1} gives "0A FF ".
	 */
	public static String toStr(byte [] b)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase()).append(' ');
		}
		return sb.toString();
	}
	
	
	
	/**
	 * Round-trips a sample object with a nested array and a date through encode and decode and
	 * prints the result; the small integers travel as SHORT values.
	 */
	public static void main(String[] args) {
		JSONArray arr = new JSONArray();
		JSONObject obj = new JSONObject();
		arr.add(1);
		arr.add(true);
		arr.add("A1-A6");
		obj.put("A1测试", 1);
		obj.put("_A", "10004I");
		obj.put("_C", 500);
		obj.put("_U", new Date());
		obj.put("_E", arr);

		byte[] vl = LfCodecs.encode(obj);
		System.out.println(LfCodecs.decode(vl));

	}
}
