package com.meltevo.util;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取摘要数据
 */
public class DigestUtlis {
	
	/**
	 * 获取摘要数据
	 * @param oriData 原始数据
	 * @param hashAlg 摘要算法
	 * @return 摘要数据
	 */
	public static byte[] digest(byte[] oriData, String hashAlg) {
		Digest digest = KcDigestUtil.findDigest(hashAlg);
		return KcDigestUtil.digest(digest, oriData);
	}
	
	/**
	 * 获取文件摘要数据
	 * @param fileName 原始文件地址
	 * @param hashAlg 摘要算法
	 * @return 摘要数据
	 */
	public static byte[] digest(String fileName, String hashAlg) {
		Digest digest = KcDigestUtil.findDigest(hashAlg);
		try {
			// The stream is closed by the three-argument digest call.
			InputStream in = new FileInputStream(fileName);
			return digest(in, digest);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing file gives null, as does a read error in the stream overload.
		return null;
	}

	/**
	 * 根据inputStream获取对应的摘要hash
	 * @return byte[] 摘要hash
	 */
	public static byte[] digest(InputStream in, Digest digest) {
		// A read failure part way through gives null, not a digest of only the bytes read so far.
		byte[] hashedMsg = new byte[digest.getDigestSize()];
		byte[] temp = new byte[256];
		try {
			int byteread = 0; // 读取的字节数
			// 读取数据并存放到temp中
			while ((byteread = in.read(temp)) != -1) {
				digest.update(temp, 0, byteread);

			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		} finally {
			if (null != in) {
				try {
					// doFinal runs before close, so a failing close still gives the digest.
					digest.doFinal(hashedMsg, 0);
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return hashedMsg;
	}
	
	/**
	 * 计算输入流的摘要
	 */
	public static byte[] verify(InputStream in, Digest digest) {
		// The signer instance is discarded, so this method only computes a digest, exactly like
		// digest(InputStream, Digest).
		new RSADigestSigner(digest);
		byte[] hashedMsg = new byte[digest.getDigestSize()];
		byte[] temp = new byte[256];
		try {
			int byteread = 0; // 读取的字节数
			// 读取数据并存放到temp中
			while ((byteread = in.read(temp)) != -1) {
				digest.update(temp, 0, byteread);

			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		} finally {
			if (null != in) {
				try {
					digest.doFinal(hashedMsg, 0);
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return hashedMsg;
	}

}
