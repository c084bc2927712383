/*
 * Base class for interactive console tests of Svs2ClientHelper: subclasses implement input, done
 * and output, and test() runs them in that order. The input helpers print prompts to standard
 * output and read answers through one shared Scanner over System.in, storing each answer in a
 * protected field. done reads those fields, calls the helper and leaves its result in fields such
 * as m_result, cipher, certInfo or message. The output helpers then print whichever of those
 * fields are set. Because data moves only through fields, a subclass or a main method can skip
 * input() by assigning fields directly before calling done().
 */
package com.meltevo.svs.client.test;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 测试类基类
 */
public abstract class TestObject {
	/**
	 * One Scanner per instance reads every answer; its next() calls return a single
	 * whitespace-delimited token, so typed data containing spaces is split across later reads.
	 */
	protected Scanner m_scanner = new Scanner(System.in);

	protected byte[] m_oriData		= null;							// 原文
	protected String m_oriFile		= null;							// 原文文件路径
	protected String m_signFile		= null;							// 签名结果文件路径
	protected String m_certData		= null;							// 证书信息
	protected String m_signData		= null;							// 签名结果
	protected String m_certId		= null;							// 证书id
	protected String m_envFile		= null;							// 数据文件路径
	protected List<String> m_certalias	= new ArrayList<String>();	// 证书别名列表
	protected String m_b64EvpData	= null;							// 数字信封
	protected String m_b64EncData	= null;							// 加密结果

	/**
	 * Paths typed as plain text by inputStrFileNameIn, inputStrFileNameOut and
	 * inputVerifyDetachedResult; fileContentOut holds the text of strFileNameOut when that file
	 * already exists.
	 */
	protected String strFileNameIn	= null;
	protected String strFileNameOut	= null;
	protected String fileContentOut	= null;
	protected String verifyDetachedResult = null;

	// 结果辅助结果对象
	protected Svs2ClientHelper.SvsResultData m_result = null;
	// 摘要算法
	protected int m_digestAlg = -1;
	// 错误号
	protected long m_errno = -1;
	// 加密后的数据
	protected String m_b64CipherData = null;
	// 密钥信息
	protected Svs2ClientHelper.Cipher cipher = null;
	// b64密钥
	protected String cipherKey = null;
	// 算法名称
	protected String algName = null;
	// 密钥名称
	protected String ciphername = null;
	// 填充方式
	protected String paddingType = null;
	// 对称密钥
	protected byte [] symcKey = null;
	// algNames
	protected List<String> algNames = new ArrayList<String>();
	// padding types
	protected  List<String> paddingTypes = new ArrayList<String>();
	// 提取证书信息
	protected Svs2ClientHelper.CertInfo certInfo = null;
	// 返回消息
	protected String message = null;
	// 目的data
	protected String base64Data = null;
	// 目的cert
	protected String base64Cert = null;
	protected byte[] bcert = null;
	// 证书扩展项得oid
	protected String oid = null;
	// 用来输入输出流
	protected InputStream inputStream = null;
	/**
	 * Opened from user-typed paths by inputStreamAndOutputStream when the file option is chosen,
	 * and null until then.
	 */
	protected OutputStream outputStream = null;

	/**
	 * 模拟输入函数
	 * @throws Exception
	 */
	public abstract void input() throws Exception;

	/**
	 * 执行函数
	 * @return
	 * @throws Exception
	 */
	public abstract String done() throws Exception;

	/**
	 * 输出
	 * @throws Exception
	 */
	public abstract void output() throws Exception;

	/**
	 * 测试函数
	 * @throws Exception
	 */
	public void test() throws Exception {
		// Fixed order: input fills the fields that done reads, and output prints the fields done
		// set; the value done returns is discarded here.
		input();
		done();
		output();
	}

	/**
	 * 读取文件
	 * @param filename 文件名
	 * @return 文件中的内容
	 * @throws Exception 异常类
	 */
	public String readFile(String filename) throws Exception {
		// Sizes the buffer from available() and fills it with one read call, then decodes it with
		// the platform default charset.
		FileInputStream fin = new FileInputStream(filename);
		int nb = fin.available();
		byte[] b = new byte[nb];
		fin.read(b);
		fin.close();
		return new String(b);
	}

	/**
	 * 输入data
	 * @return data数据
	 * @throws Exception
	 */
	public String inputData() throws Exception {
		System.out.println("Select data type: ");
		System.out.println("0: data");
		System.out.println("1: file");
		System.out.print("Your Selection: ");
		// Any number other than 1 takes the inline-data branch, e.g. 0 or 7; a non-numeric token
		// makes nextInt throw.
		int type = m_scanner.nextInt();
		if (1 == type) {
			//从文件读取原文
			System.out.println("File name: ");
			String filename = m_scanner.next();
			return readFile(filename);
		} else {
			//输入原文
			System.out.println("Data: ");
			// Returns only the next token, so inline data cannot contain whitespace.
			String s = m_scanner.next();
			return s;
		}
	}

	/**
	 * 从文件读取原文
	 * @throws Exception 异常类
	 */
	public void inputOriData() throws Exception {
		// Both fields are cleared before prompting, so after this call only the one matching the
		// chosen branch is set.
		m_oriData = null;
		m_oriFile = null;

		System.out.println("Please input origin data:");
		System.out.println("Select data type: ");
		System.out.println("0: data");
		System.out.println("1: file");
		System.out.print("Your Selection: ");
		int type = m_scanner.nextInt();
		if (1 == type) {
			//从文件读取原文
			System.out.println("File name: ");
			m_oriFile = m_scanner.next();
			// The file's bytes are taken as they are, binary files included.
			m_oriData = FileUtil.readFileToByteArray(m_oriFile);
		} else {
			//输入原文
			System.out.println("Data: ");
			// Inline text is encoded as UTF-8, while the file branch keeps the file's raw bytes.
			m_oriData = m_scanner.next().getBytes(Charset.forName("UTF-8"));
		}
		System.out.println();
	}

	/**
	 * Asks for an input path and an output path and opens a FileInputStream and a FileOutputStream
	 * on them. m_oriFile is reassigned by the second prompt, so after this call it holds the
	 * output path, not the input path; opening the output stream creates or truncates that file.
	 */
	public void inputStreamAndOutputStream() throws Exception {
		//打开文件流
		System.out.println("Input file name: ");
		m_oriFile = m_scanner.next();
		inputStream = new FileInputStream(m_oriFile);
		System.out.println();
		//输出文件流
		System.out.println("Output file name: ");
		m_oriFile = m_scanner.next();
		outputStream = new FileOutputStream(m_oriFile);
		System.out.println();
	}

	/**
	 * 流输入
	 * @throws Exception 异常类
	 */
	public void inputOriDataStream() throws Exception {
		m_oriData = null;
		m_oriFile = null;

		System.out.println("Please input origin data:");
		System.out.println("Select data type: ");
		System.out.println("0: data");
		System.out.println("1: file");
		System.out.print("Your Selection: ");
		int type = m_scanner.nextInt();
		// In file mode m_oriData stays null and the data is carried by inputStream and
		// outputStream instead, so after this call either m_oriData or the streams are set, not
		// both.
		if (1 == type) {
			inputStreamAndOutputStream();
		} else {
			System.out.println("Data: ");
			m_oriData = m_scanner.next().getBytes(Charset.forName("UTF-8"));
			System.out.println();
		}
	}

	/**
	 * 输入原文Base64
	 * @throws Exception 异常类
	 */
	public void inputBase64Data() throws Exception {
		System.out.println("Please input data(base64):");
		// base64Data is shared with inputBase64P7Data and inputPkcs7SignData; whichever of them
		// runs last sets its value.
		base64Data = inputData();
		System.out.println();
	}

	/**
	 * 输入P7Data(base64)
	 * @throws Exception
	 */
	public void inputBase64P7Data() throws Exception{
		System.out.println("Please input p7Data(base64):");
		base64Data = inputData();
		System.out.println();
	}

	/**
	 * 输入证书(base64)
	 * @throws Exception 异常类
	 */
	public void inputBase64Cert() throws Exception {
		System.out.println("Please input cert(base64):");
		base64Cert = inputData();
		System.out.println();
	}

	/**
	 * 输入PKCS7签名数据
	 *
	 * @throws Exception 异常类
	 */
	public void inputPkcs7SignData() throws Exception {
		System.out.println("Please input pkcs7SignData(base64):");
		base64Data = inputData();
		System.out.println();
	}

	/**
	 * 自己的证书别名
	 * @throws Exception 异常类
	 */
	public void inputCertAlias() throws Exception {
		System.out.println("Please input certAlias:");
		// Appends rather than replaces, so repeated calls build a list and code reading get(0)
		// sees the first alias entered.
		m_certalias.add(inputData());
		System.out.println();
	}

	/**
	 * 输入选择的摘要算法
	 * @throws Exception 异常类
	 */
	public void inputDigestAlg() throws Exception {
		System.out.println("Please input digestAlg :");
		System.out.println("1 : MD5");
		System.out.println("2 : SHA-1");
		System.out.println("3 : SHA-256");
		System.out.println("4 : SHA-512");
		System.out.println("5 : SM3");
		System.out.print("Your selection:");
		// The menu number is stored unchecked, e.g. typing 9 leaves m_digestAlg as 9.
		m_digestAlg = m_scanner.nextInt();
		System.out.println();
	}

	/**
	 * 输入证书数据
	 * @throws Exception 异常类
	 */
	public void inputCertData() throws Exception {
		System.out.println("Please input base64 cert:");
		m_certData = inputData();
		System.out.println();
	}

	/**
	 * 输入签名结果
	 * @throws Exception 异常类
	 */
	public void inputSignData() throws Exception {
		System.out.println("Please input sign data:");
		m_signData = inputData();
		System.out.println();
	}

	/**
	 * 输入数字信封
	 * @throws Exception 异常类
	 */
	public void inputEvpData() throws Exception {
		System.out.println("Please input evp data(base64):");
		m_b64EvpData = inputData();
		System.out.println();
	}

	/**
	 * 输入密文
	 * @throws Exception 异常类
	 */
	public void inputEncData() throws Exception {
		System.out.println("Please input Enc data(base64):");
		m_b64EncData = inputData();
		System.out.println();
	}

	/**
	 * 输入对成密钥
	 * @throws Exception 异常类
	 */
	public void inputSymcKey() throws Exception {
		// Skips the prompt unless the user answers 1, leaving symcKey at its current value.
		if (!this.inputYesOrNo("symcKey"))
			return ;

		System.out.println("Please input symcKey(base64):");
		// The typed base64 text is decoded to raw key bytes; getBytes uses the platform default
		// charset.
		symcKey = Svs2ClientHelper.base64Decode(inputData().getBytes());
		System.out.println();
	}

	/**
	 * 输入oid
	 * @throws Exception 异常类
	 */
	public void inputOidData()throws Exception{
		System.out.println("Please input oid:");
		oid = inputData();
		System.out.println();
	}

	/**
	 * 输入算法名称
	 * @throws Exception
	 */
	public void inputAlgName() throws Exception {
		System.out.println("Please input alg name:");
		System.out.println("1 : 3DES_CBC");
		System.out.println("2 : SM4_CBC");
		System.out.print("Your Selection: ");
		int select = m_scanner.nextInt();
		// A selection outside 1..2 matches no case and leaves algName as it was, null on first
		// use.
		switch (select) {
			case 1: algName = Svs2ClientHelper.DES3_CBC;
					break;
			case 2: algName = Svs2ClientHelper.SM4_CBC;
					break;
		}
		System.out.println();
	}

	/**
	 * 输入证书信息算法名称
	 * @throws Exception
	 */
	public void inputCertAlgName() throws Exception {
		System.out.println("Please input cert alg name:");
		System.out.println("1 : DN");
		System.out.println("2 : CN");
		System.out.println("3 : SN");
		System.out.println("4 : SN_HEX");
		System.out.println("5 : ISSUER");
		System.out.println("6 : START");
		System.out.println("7 : END");
		System.out.print("Your Selection: ");
		int select = m_scanner.nextInt();
		// Reuses algName to hold the certificate field name; selections outside 1..7 leave it
		// unchanged.
		switch (select) {
			case 1: algName = "DN";
					break;
			case 2: algName = "CN";
					break;
			case 3: algName = "SN";
					break;
			case 4: algName = "SN_HEX";
					break;
			case 5: algName = "ISSUER";
					break;
			case 6: algName = "START";
					break;
			case 7: algName = "END";
					break;
		}
		System.out.println();
	}

	/**
	 * 反参数输入是否
	 * @param obj
	 * @return
	 */
	public boolean inputYesOrNo(String obj){
		System.out.println("Pass in a "+obj+" or not:");
		System.out.println("1 : yes");
		System.out.println("0 : no");
		System.out.print("Your Selection: ");
		boolean flag = false;
		int select = m_scanner.nextInt();
		// Only 1 yields true; 0 and any other number yield false.
		switch (select) {
			case 0: flag = false;
					break;
			case 1: flag = true;
					break;
		}
		System.out.println();
		return flag;
	}

	/**
	 * 输入paddingType
	 * @throws Exception
	 */
	public void inputPaddingType() throws Exception {
		// Answering no sets paddingType to null, which inputCipher takes as the signal to call the
		// one-argument newCipher.
		if(!inputYesOrNo("padding type")) {
			paddingType = null;
			return ;
		}

		System.out.println("Please input padding type:");
		System.out.println("1 : PADDING_ZERO");
		System.out.println("2 : PADDING_PKCS7");
		System.out.print("Your Selection: ");
		int select = m_scanner.nextInt();
		// An unlisted selection leaves paddingType at its previous value, which may be null.
		switch (select) {
			case 1: paddingType = Svs2ClientHelper.PADDING_ZERO;
					break;
			case 2: paddingType = Svs2ClientHelper.PADDING_PKCS7;
					break;
		}
		System.out.println();
	}

	/**
	 * 输入加密对象
	 * @throws Exception
	 */
	public void inputCipher() throws Exception {
		inputAlgName();
		inputPaddingType();
		Svs2ClientHelper helper = new Svs2ClientHelper();
		if (null == paddingType) {
			cipher = helper.newCipher(algName);
		}else {
			cipher = helper.newCipher(algName, paddingType);
		}
		// When newCipher returns null, cipher stays null and m_b64CipherData keeps its old value,
		// so outputCipher prints nothing for the cipher.
		if (null == cipher) {
			System.out.println("cipher is null");
			return;
		}
		// The name is set before encode() is called; the encoded bytes become the text in
		// m_b64CipherData that outputResult prints.
		cipher.name = algName;
		m_b64CipherData = new String(cipher.encode());
		System.out.println();
	}

	/**
	 * 输入加密数据
	 * @throws Exception
	 */
	public void inputB64EncData() throws Exception {
		System.out.println("Please input enc data(base64):");
		m_b64EncData = inputData();
		System.out.println();
	}

	/**
	 * 输入加密文件流
	 * @throws Exception
	 */
	public void inputB64EncDataStream() throws Exception {
		System.out.println("Please input enc data:");
		System.out.println("Select data type: ");
		System.out.println("0: data");
		System.out.println("1: file");
		System.out.print("Your Selection: ");
		int type = m_scanner.nextInt();
		// File mode opens the streams and leaves m_b64EncData untouched; data mode calls
		// inputData, which asks once more whether to take inline data or a file.
		if (1 == type) {
			inputStreamAndOutputStream();
		}else {
			System.out.println("Data(base64): ");
			m_b64EncData = inputData();
			System.out.println();
		}
	}

	/**
	 * 输入加密Evp数据
	 * @throws Exception
	 */
	public void inputB64EvpData() throws Exception {
		System.out.println("Please input enp data(base64):");
		m_b64EvpData = inputData();
		System.out.println();
	}

	/**
	 * 输入加密密钥名称
	 * @throws Exception
	 */
	public void inputCiphername() throws Exception {
		System.out.println("Please input cipher name:");
		ciphername = inputData();
		System.out.println();
	}

	/**
	 * 输入b64的密钥数据
	 * @throws Exception
	 */
	public void inputB64CipherData() throws Exception {
		System.out.println("Please input cipher data(base64):");
		m_b64CipherData = inputData();
		System.out.println();
	}

	public void inputStrFileNameIn() throws Exception {
		// inputData is used only for its text: choosing 'data' makes the typed token the path,
		// while choosing 'file' would read the path out of a file.
		System.out.println("Please input origin file path[large file|input] ,next please select 'data':");
		strFileNameIn = inputData();
		System.out.println();
	}

	public void inputStrFileNameOut() throws Exception {
		System.out.println("Please input sign result path[large file|input or output] ,next please select 'data':");
		strFileNameOut = inputData();

		// When the path already names a file, its text is loaded into fileContentOut; otherwise
		// fileContentOut keeps its previous value.
		if (null != strFileNameOut && (new File(strFileNameOut).exists())){
			fileContentOut = this.readFile(strFileNameOut);
		}
		System.out.println();
	}

	public void inputVerifyDetachedResult() throws Exception{
		System.out.println("Please input verifyDetachedResult file path[large file|output] ,next please select 'data':");
		verifyDetachedResult = inputData();
		System.out.println();
	}

	/**
	 * Prints the helper result first, then each value held in this object that is neither null nor
	 * empty, e.g. a cipher built by inputCipher appears as 'cipher data:'.
	 */
	public void outputResult() throws Exception {
		outputResultData();
		if (null != m_b64EvpData && !"".equals(m_b64EvpData)) {
			System.out.println("Evp Data(base64):"+m_b64EvpData);
		}
		if (null != m_b64EncData && !"".equals(m_b64EncData)) {
			System.out.println("enc data:"+m_b64EncData);
		}
		if (null != m_b64CipherData && !"".equals(m_b64CipherData)) {
			System.out.println("cipher data:"+m_b64CipherData);
		}
		if (null != strFileNameOut && !"".equals(strFileNameOut)) {
			System.out.println("output file path:"+strFileNameOut);
		}
		if (null != verifyDetachedResult && !"".equals(verifyDetachedResult)) {
			System.out.println("output verifyDetachedResult file path:"+verifyDetachedResult);
		}
	}

	public void outputResultData() throws Exception {
		// Nothing is printed when done has not set m_result.
		if (null == m_result) {
			return;
		}
		Object obj = m_result.m_errno;
		if (StringUtil.isNotNull(obj)) {
			System.out.println("errno:"+obj);
		}

		obj = m_result.m_certCnt;
		// The count is unboxed to int, so a zero count is skipped just like a missing one.
		if (StringUtil.isNotNull(obj) && 0 != (int)obj) {
			System.out.println("certCnt:"+obj);
		}

		String data = m_result.m_b64Cert;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("b64Cert:"+data);
		}

		data = m_result.m_b64CipherData;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("b64CipherData:"+data);
		}

		data = m_result.m_b64EncData;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("b64EncData:"+data);
		}

		data = m_result.m_b64EvpData;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("b64EvpData:"+data);
		}

		data = m_result.m_b64SignedData;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("b64SignedData:"+data);
		}

		data = m_result.m_decryptData;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("data:"+data);
		}

		data = m_result.m_digestAlg;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("digestAlg:"+data);
		}

		data = m_result.m_encryptData;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("encryptData:"+data);
		}

		data = m_result.m_message;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("message:"+data);
		}

		data = m_result.m_signAlg;
		if (StringUtil.isNotEmpty(data)) {
			System.out.println("signAlg:"+data);
		}

		obj = m_result.m_certs;
		if (StringUtil.isNotNull(obj)) {
			System.out.println("certAlias:"+obj.toString());
		}

		obj = m_result.m_certDns;
		if (StringUtil.isNotNull(obj)) {
			System.out.println("certDns:"+obj.toString());
		}

		obj = m_result.m_certAlias;
		if (StringUtil.isNotNull(obj)) {
			System.out.println("certAlias:"+obj.toString());
		}

		obj = m_result.m_originData;
		if (StringUtil.isNotNull(obj)) {
			// The original bytes are decoded with the platform default charset for display.
			System.out.println("originData:" + new String((byte[])obj));
		}
	}

	/**
	 * cipher is printed through its toString, and cipherKey only when non-empty.
	 */
	public void outputCipher() throws Exception {
		if (null != cipher) {
			System.out.println("cipher data:" + cipher.toString());
		}
		if (null != cipherKey && !"".equals(cipherKey)) {
			System.out.println("ori cipher key:" + cipherKey);
		}
	}

	public void outputMessage() throws Exception{
		if(null != message){
			System.out.println("result:" + message);
		}
	}

	public void outputCertInfo() throws Exception {
		if(null != certInfo){
			// certInfo is serialized to a JSON string with fastjson.
			System.out.println(JSONObject.toJSONString(certInfo));
		}
	}
}
