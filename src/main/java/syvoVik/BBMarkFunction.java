/*
 * Static byte helpers for fixed-length copies, equal-size chunking and hex-to-byte conversion.
 */
package syvoVik;

import java.util.ArrayList;
import java.util.List;

public class BBMarkFunction {

	/**
	 * Copies the first iLen bytes, truncating longer input and filling the rest with 0, so {1,2}
	 * with iLen 4 gives {1,2,0,0}.
	 */
	public static byte[] getFixLenData(byte[] b,int iLen){
		byte []sRet=new byte[iLen];
		int i=0;
		for(i=0;i<iLen;i++){
			if(i>=b.length)
				sRet[i]=(byte)0;
			else
				sRet[i]=b[i];
		}
		return sRet;
	}
	/**
	*@param src :需要分割的原始数据
	*@param iAmps:每个分割段的长度
	*@返回: 返回一个列表，列表的每一个元素是一个byte[iAmps]
	*/
	public static List<byte[]> splitData(byte[] src,int iAmps){
		// Chunks hold iAmps bytes each. Five bytes with iAmps 2 give three chunks, the last
		// holding one source byte then a zero, because new arrays start zeroed. Empty input gives
		// an empty list.
		List<byte[]> srclist = new ArrayList<byte[]>();
		int iIndex=iAmps;
		for(int i=0;i<src.length;i++){
			if(iAmps==iIndex){
				srclist.add(new byte[iAmps]);
				iIndex=0;
			}
			srclist.get(srclist.size()-1)[iIndex]=src[i];
			iIndex++;
		}
		if(iIndex!=iAmps){
			for(int i=iIndex;i<iAmps;i++)
				srclist.get(srclist.size()-1)[iIndex]=(byte)0;
		}
		return srclist;
	}
	/**
	*功能将sHex转换为一个byte数组
	*@参数 sHex 需要转换的十六进制字符串
	*@返回:返回一byte数组
	*/
	public static byte[] hexStringToByte(String sHex) { 
		// Two characters make one byte, high digit first: "1F" gives 1*16 + 15 = 31. An odd
		// trailing character is dropped.
		byte[] b=new byte[sHex.length()/2];

		for(int i=0;i<b.length;i++){
			b[i]=(byte)((sHex.charAt(2*i)>='A'?sHex.charAt(2*i)-('A'-10):sHex.charAt(2*i)-'0')*16);
			b[i]+=(byte)((sHex.charAt(2*i+1)>='A'?sHex.charAt(2*i+1)-('A'-10):sHex.charAt(2*i+1)-'0'));
		}
		return b;
	} 
}
