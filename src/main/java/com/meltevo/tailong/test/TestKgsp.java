/*
 * Console driver that lists the test classes, builds the chosen one by reflection and runs it
 * either once (singleTest) or from many threads (multiTest). Each entry in m_cases pairs a menu
 * label with a class name; inputSelect maps the typed index to that name. In concurrency mode
 * every thread shares one TestObject, and the loop count is read from static fields the
 * constructor sets. main picks the mode, and each mode loops until the user answers N.
 */
package com.meltevo.tailong.test;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * 测试主类，用户可以根据不同的需求自己写测试程序
 * 本类实现了单功能测试、并发功能测试
 * 启动后，用户可以输入不同的选项测试不同的功能，选择Stop则退出程序
 * 
 */
public class TestKgsp extends Thread {

	/**
	 * One Scanner on System.in for all menu, count and Y/N input; each TestObject opens its own
	 * Scanner for its data.
	 */
	private static Scanner scanner = new Scanner(System.in);
	/**
	 * Static, so every instance sees the values from the last constructor call; multiTest passes
	 * the same object and count to all its threads.
	 */
	private static TestObject m_object = null;
	private static int m_requests = 0;
	private static ArrayList<TestCase> m_cases = new ArrayList<TestCase>();

	// 初始化列表，即所有的测试函数
	static {
		// Index 0 is the exit entry: its class name "Stop" is caught in inputSelect before any
		// reflection.
		m_cases.add(new TestCase("Stop", "Stop"));
		m_cases.add(new TestCase("TestSign",		TestSign.class.getName()));
		m_cases.add(new TestCase("TestSignData",    TestSignData.class.getName()));
		m_cases.add(new TestCase("TestSignFile",    TestSignFile.class.getName()));
		m_cases.add(new TestCase("TestDetachSign",  TestDetachSign.class.getName()));
		m_cases.add(new TestCase("TestAttachSign",  TestAttachSign.class.getName()));
		m_cases.add(new TestCase("TestP7SignFile",  TestP7SignFile.class.getName()));
	}

	/**
	 * 内部类，定义测试的简单结构
	 */
	protected static class TestCase {

		public String m_name = null;
		public String m_class = null;

		public TestCase(String name, String classname) {

			m_name = name;
			m_class = classname;
		}
	}

	public TestKgsp(TestObject object, int nRequests) {

		m_object = object;
		m_requests = nRequests;
	}

	public void run() {

		if (m_object == null) {

			return;
		}
		int nresult = 0;
		// 测试次数为0时无限循环
		for (int i = 0; m_requests == 0 || i < m_requests; ) {

			try {
				nresult = m_object.done();
				m_object.outputResult();
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}
			if (nresult != 0) {
				// A nonzero code from done() is printed here after outputResult has already
				// reported it.
				System.out.println("Error: " + nresult);
			}
			if (m_requests != 0) {
				++i;
			}
		}
	}

	public static String inputSelect() {

		TestCase tc = null;
		String[] names = new String[m_cases.size()];

		// 显示所有测试函数
		System.out.println("Please input your select :");
		for (int i = 0; i < m_cases.size(); ++i) {

			tc = m_cases.get(i);
			names[i] = tc.m_class;
			System.out.println("[" + i + "]" + tc.m_name);
		}

		//选择具体测试函数，输入函数序号执行相应函数
		System.out.println("Your select :");
		// Example: typing 4 returns TestDetachSign's class name; a non-integer makes nextInt
		// throw.
		int select = scanner.nextInt();
		if (select < 0 || select >= m_cases.size()) {

			System.out.println("Invalid Selection");
			return null;
		} else {
			if (names[select].equalsIgnoreCase("stop")) {
				// Exits the JVM with status 1 instead of returning to the caller.
				System.exit(1);
			}
			System.out.println("======Start [" + names[select] + "] Test=======");
			return names[select];
		}
	}

	// 单功能分析测试
	public static void singleTest() throws Exception {

		boolean isContinue = true;
		String isct = null;
		TestObject obj = null;
		String name = null;
		while(isContinue) {

			name = inputSelect();
			if (name == null) {
				continue;
			}
			//使用反射获取对象
			obj = (TestObject)Class.forName(name).newInstance();
			obj.test();
			//输入后判断是否继续测试
			System.out.println();
			System.out.println("Is continue(Y/N):");
			isct = scanner.next();
			// Only a leading N or n stops the loop; any other answer runs another test.
			if ('N' == isct.charAt(0) || 'n' == isct.charAt(0)) {
				isContinue = false;
			}
			System.out.println();
		}
	}

	// 并发测试
	public static void multiTest() throws Exception {

		boolean isContinue = true;
		String isct = null;
		TestObject obj = null;
		String name = null;
		//输入线程数和测试次数
		while(isContinue) {

			name = inputSelect();
			if (name == null) {
				continue;
			}
			//使用反射获取对象
			obj = (TestObject)Class.forName(name).newInstance();
			// Input is read once, before the threads start, so all threads sign and verify the
			// same data with the same files.
			obj.input();
			System.out.println("Please input the thread number(1 ~ 200):");
			int nthreads = scanner.nextInt();
			System.out.println("Please input the test number per thread(0 ~ unlimit):");
			int nrequests = scanner.nextInt();
			//循环创建线程，所有线程并发执行同一测试对象
			TestKgsp[] cases = new TestKgsp[nthreads];
			for (int i = 0; i < nthreads; ++i) {

				cases[i] = new TestKgsp(obj, nrequests);
				cases[i].start();
			}
			//线程同步，等待线程全部返回
			for (int i = 0; i < nthreads; ++i) {

				// With a request count of 0 the threads never finish, so this join blocks for
				// good.
				cases[i].join();
			}
			//输入后判断是否继续测试
			System.out.println();
			System.out.println("Is continue(Y/N):");
			isct = scanner.next();
			if ('N' == isct.charAt(0) || 'n' == isct.charAt(0)) {
				isContinue = false;
			}
			System.out.println();
		}
	}


	/**
	 * 入口函数，提供两套测试程序，功能测试与压力测试，输入选择对应序号，启动不同的测试环境
	 */
	public static void main(String[] args) throws Exception {

		System.out.println("Welcom to signAndVerify java api test");
		System.out.println("Please input test mode:");
		System.out.println("[1]: function test");
		System.out.println("[2]: concurrency test");
		System.out.print("Your selection: ");
		int nselect = scanner.nextInt();
		System.out.println();
		switch (nselect) {
			case 1:
				TestKgsp.singleTest();
				break;
			case 2:
				TestKgsp.multiTest();
				break;
			default:
				System.out.println("Invalid selection! Exit!");
				break;
		}
	}
}
