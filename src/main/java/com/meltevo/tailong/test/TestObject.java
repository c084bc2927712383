/*
 * Base class for the sign and verify tests: test() calls input, done and outPut in that order.
 * Subclasses fill the protected fields through the input helpers, use them in done(), store the
 * verifier's code in m_result, and print it through outputResult.
 */
package com.meltevo.tailong.test;

import java.util.Scanner;

/**
 * 测试的基础类，本类实现了输入、调用接口、输出结果、单功能测试功能
 * 如果用户需要对其他功能进行测试，可以基于本类继承函数，完成必备的接口调用
 * 用户需要具体完成input、done、outPut函数，分别对应输入、具体接口调用和输出
 */
public abstract class TestObject {

	/**
	 * Each instance has its own Scanner on System.in, separate from the driver's.
	 */
	protected Scanner scanner = new Scanner(System.in);
	protected String m_oriData = null;
	protected String pfxFilepath = null;
	protected String pfxPassword = null;
	protected String certFilepath = null;
	protected String dataFilePath = null;
	/**
	 * 0 stands for success: outputResult prints nonzero values to System.err.
	 */
	protected int m_result;

	public abstract void input() throws Exception;//输入

	public abstract int done() throws Exception;//执行具体操作

	public abstract void outPut() throws Exception;//输出结果

	//完成整个测试流程
	public void test() throws Exception {

		input();
		done();
		outPut();
	}

	//用户输入原文(data)
	public void inputOriData() throws Exception {

		System.out.println("Please input origin data:");
		// The whole line is the data, spaces included.
		m_oriData = scanner.nextLine();
		// Scanner.nextLine() never returns null; it throws when no line is left.
		if (m_oriData == null) {
			System.out.println("Input oriData is null");
		}
		System.out.println();
	}

	//用户输入原文(data)存放的文件路径
	public void inputFilePath() {

		System.out.println("Please input oriData file path:");
		// next() reads one whitespace-delimited token, so a path containing spaces is cut at the
		// first space.
		dataFilePath = scanner.next();
		if (dataFilePath == null) {
			System.out.println("Input oriData file path error");
		}
	}

	//用户输入证书路径,私钥路径，私钥密码
	public void inputCertPath() {

		System.out.println("Please input the pfx file path\uff1a");
		// Path, password and cer path are each one token, read in this order.
		pfxFilepath = scanner.next();
		if (pfxFilepath == null) {
			System.out.println("Input pfx file path error");
		}
		System.out.println("Please input the password for the pfx file");
		pfxPassword = scanner.next();
		if (pfxPassword == null) {
			System.out.println("The password is null");
		}
		System.out.println("Please input the cer file path:");
		certFilepath = scanner.next();
		if (certFilepath == null) {
			System.out.println("Input cer file path error");
		}
	}

	//用户输出结果
	public void outputResult() {

		// Example: m_result 0 prints "result:0" to standard output; any other value, such as 5,
		// prints "error:5" to standard error.
		if (m_result != 0) {
			System.err.println("error:" + m_result);
		} else {

			System.out.println("result:" + m_result);
		}
	}
}
