package com.meltevo.tailong;

/**
 * 参考代码,商户必须自己实现一个SockClient类<br>
 * <br>
 * <br>
 */
public abstract class SockClient {
    /**
     * 交易函数
     * 
     * @param sendMsg 请求报文,SVS服务器发送过来的报文，本地解码成数据流（byte[]）,并对此数据流使用UTF-8的编码方式转换成字符串，作为此方法的参数
     * @return 响应报文,请求sendMsg的响应报文,使用UTF-8的编码方式对此报文进行编码，作为返回值返回给调用程序
     * @exception Exception
     */
    public abstract String sendAndRecv(String sendMsg) throws Exception;
}
