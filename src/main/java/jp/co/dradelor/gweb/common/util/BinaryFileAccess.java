/*
 * Reads and writes fixed-width little-endian numbers and raw characters on binary streams. Each
 * reader fills a byte array of the type's size and byteToNumber assembles it, while writeShort
 * emits the low 16 bits low byte first, which matches readShort.
 */
package jp.co.dradelor.gweb.common.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BinaryFileAccess {

	static final int	SHORT_SIZE			=	2;
	static final int	INT_SIZE			=	4;
	static final int	FLOAT_SIZE			=	4;

	BinaryFileAccess(){
	}

	public static String readChar( DataInputStream buf, int len ) throws IOException
	{
		String ret = "";
		for( int i = 0; i < len; ++i )
		{
			// Each byte becomes one char directly, with no charset decoding.
			ret += (char)buf.read();
		}

		return ret;
	}

	public static short readShort( DataInputStream buf ) throws IOException
	{
		byte[] value = new byte[SHORT_SIZE];

		buf.read( value );

		return (short)byteToNumber( value );
	}

	public static int readInt( DataInputStream buf ) throws IOException
	{
		byte[] value = new byte[INT_SIZE];

		buf.read( value );

		return byteToNumber( value );
	}

	public static float readFloat( DataInputStream buf ) throws IOException
	{
		byte[] value = new byte[FLOAT_SIZE];

		buf.read( value );

		// The four little-endian bytes are assembled as IEEE 754 bits and reinterpreted as a
		// float.
		return Float.intBitsToFloat( byteToNumber( value ) );
	}

	/**
	 * Walks from the last byte down and shifts left before each OR, so buf[0] ends up as the
	 * lowest byte: {0x34, 0x12} gives 0x1234. Null or empty input yields 0.
	 */
	private static  int byteToNumber(byte[] buf){
		int num=0;
	    if(buf!=null&&buf.length>0){
	        for(int i=buf.length-1;i>=0;i--){
	       	num<<=8;
	       	num|=(buf[i] & 0xff);
	        }
	    }
	    return num;
	}

	public static void writeChar( DataOutputStream dos, byte[] pValue ) throws IOException
	{
		dos.write( pValue );
	}

	public static void writeShort( DataOutputStream dos, int pValue ) throws IOException
	{
		String hexStr = Integer.toHexString( pValue ).toUpperCase();

		// Padding and then keeping the last four hex digits keeps only the low 16 bits: 0x12345
		// gives "2345", which becomes the bytes {0x23, 0x45}, written as 0x45 then 0x23.
		hexStr = "0000" + hexStr;

		byte[] byteValue = hexToBytes( hexStr.substring( hexStr.length() - 4 ) );

		dos.write( byteValue[byteValue.length - 1] );
		dos.write( byteValue[byteValue.length - 2] );
	}

	public static void writeShort( RandomAccessFile raf, int pValue ) throws IOException
	{
		String hexStr = Integer.toHexString( pValue ).toUpperCase();

		hexStr = "0000" + hexStr;

		byte[] byteValue = hexToBytes( hexStr.substring( hexStr.length() - 4 ) );

		raf.write( byteValue[byteValue.length - 1] );
		raf.write( byteValue[byteValue.length - 2] );
	}

	private static byte[] hexToBytes(String hex) {
	    byte[] bytes = new byte[hex.length() / 2];
	    for (int index = 0; index < bytes.length; index++) {
	        bytes[index] = (byte) Integer.parseInt(hex.substring(index * 2, (index + 1) * 2), 16);
	    }
	    return bytes;
	}
}
