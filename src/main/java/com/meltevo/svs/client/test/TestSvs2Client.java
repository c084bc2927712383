/*
 * Interactive console runner. It sets the client's server addresses from configuration, then
 * prints a numbered menu of test classes, creates the chosen one and calls its test method, and
 * repeats until told to stop. Slot 0 stands for Stop and holds null, so it must be handled before
 * any class lookup.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.SysUtil;

import java.util.Scanner;

/**
 * 测试主类: 按配置文件中的 svs.service.addrs 初始化服务器地址,
 * 列出本包中所有的测试类, 执行选中的测试, 选择Stop则退出程序
 */
public class TestSvs2Client {

	/**
	 * One Scanner over System.in, shared by every prompt.
	 */
	private static Scanner scanner = new Scanner(System.in);

	// 所有的测试类, 序号0为退出
	private static final Class<?>[] m_cases = {
		null,
		Base64DecodeTest.class, Base64EncodeTest.class,
		CdbGetSignCertTest.class, CdbGetVerifyCertTest.class,
		CdbPkcs7DetachSignExTest.class, CdbPkcs7DetachVerifyExTest.class, CdbPkcs7DetachVerifyOfHistoryTest.class,
		CdbPkcs7EvpDecryptTest.class, CdbPkcs7EvpEncryptTest.class,
		CdbPkcs7SignTest.class, CdbPkcs7VerifyAndOriDataTest.class, CdbPkcs7VerifyOfHistoryTest.class, CdbPkcs7VerifyTest.class,
		CdbSignDataTest.class, CdbVerifySignTest.class,
		CipherDecryptTest.class, CipherEncryptTest.class, DigestTest.class, NewCipherTest.class,
		ParsePkcs7SignTest.class, ParseX509CertTest.class, parseX509CertExtensionByOidTest.class,
		PrivateKeyDecryptTest.class, publicKeyEncryptTest.class,
	};

	public static void main(String[] args) throws Exception {
		System.out.println("Welcome to Svs2ClientHelper java api test");
		String addrs = SysUtil.getSysConfig("svs.service.addrs");
		// A false result is only reported; the menu still runs.
		if (!Svs2ClientHelper.getInstance().initServers(addrs)) {
			System.out.println("svs.service.addrs is empty in " + SysUtil.getSysPath() + "/conf/svsclient.properties, server tests will fail");
		}
		boolean isContinue = true;
		while (isContinue) {
			System.out.println("Please input your select :");
			for (int i = 0; i < m_cases.length; ++i) {
				// Entry 0 prints as Stop and never touches the null slot.
				System.out.println("[" + i + "]" + (i == 0 ? "Stop" : m_cases[i].getSimpleName()));
			}
			System.out.println("Your select :");
			// nextInt throws on non-numeric input, and since main does not catch it, the program
			// ends.
			int select = scanner.nextInt();
			if (select == 0) {
				return;
			}
			// Out-of-range numbers show the menu again instead of throwing.
			if (select < 0 || select >= m_cases.length) {
				System.out.println("Invalid Selection");
				continue;
			}
			// The next step needs each listed class to have a public no-argument constructor and
			// to implement TestObject, or it throws.
			System.out.println("======Start [" + m_cases[select].getName() + "] Test=======");
			((TestObject) m_cases[select].newInstance()).test();
			//输入后判断是否继续测试
			System.out.println();
			System.out.println("Is continue(Y/N):");
			String isct = scanner.next();
			// Only a reply that starts with N or n stops; any other first character continues.
			isContinue = !('N' == isct.charAt(0) || 'n' == isct.charAt(0));
		}
	}
}
