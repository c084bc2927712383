/*
 * Keeps one shared Ribbon RestClient and sends HTTP requests through its load balancer. A caller
 * takes the instance from getInstance and first calls a loadProperties overload or
 * loadPropertiesFromResources. These push settings into ConfigurationManager and then fetch the
 * named client from ClientFactory into the client field that every request method reads. Each
 * request method builds an HttpRequest from a verb, a URI and either query parameters or a body
 * entity, runs it with executeWithLoadBalancer and maps the response body to the asked type. The
 * generic methods print any failure and return null, while postForJSONObject logs traffic and
 * turns each failure into a JSON error object.
 */
package com.meltevo.svs.client.util;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.kgsp.util.log.LogUtil;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.client.Svs2ClientException;
import com.netflix.client.ClientException;
import com.netflix.client.ClientFactory;
import com.netflix.client.http.HttpHeaders;
import com.netflix.client.http.HttpRequest;
import com.netflix.client.http.HttpResponse;
import com.netflix.config.ConfigurationManager;
import com.netflix.niws.client.http.RestClient;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RibbonTemplate {
    /**
     * Holds the one instance, created on the first getInstance call and reused after that.
     */
    static RibbonTemplate ribbonTemplate;
    /**
     * Null until a load method runs; each load call replaces it, so later requests from every
     * holder of the instance use the newest client.
     */
    RestClient client;

    /**
     * 构造方法私有化
     */
    private RibbonTemplate() {

    }

    /**
     * 添加单例模式持有实例
     */
    public static RibbonTemplate getInstance() {
        // Only the first call constructs the object; later calls return the same one, so settings
        // loaded by one caller apply to all callers.
        if (null == ribbonTemplate) {
            ribbonTemplate = new RibbonTemplate();
        }
        return ribbonTemplate;
    }

    /**
     * <p>
     * 加载配置属性，使用默认参数
     * </p>
     *
     * @param listOfServers 服务地址列表(xx.xx.xx.xx:port,xx.xx.xx.xx:port)
     */
    public void loadProperties(String listOfServers) {
        // Defaults passed on below are one retry on the same server, 2000 ms between server list
        // refreshes and 3000 ms for both the connect and read timeouts.
        int MaxAutoRetries = 1;
        // 向同一台服务失败后更换其他服务的最大重试次数
        int MaxAutoRetriesNextServer = 1;
        boolean OkToRetryOnAllOperations = true;
        int ServerListRefreshInterval = 2000;
        int ConnectTimeout = 3000;
        int ReadTimeout = 3000;
        // 开启连接预热
        boolean EnablePrimeConnections = true;
        // Defaults go through the full overload, so both paths set the same keys and fetch the
        // same named client.
        loadProperties(MaxAutoRetries, MaxAutoRetriesNextServer,
                OkToRetryOnAllOperations, ServerListRefreshInterval,
                ConnectTimeout, ReadTimeout, listOfServers, EnablePrimeConnections);
    }

    /**
     * <p>
     * 配置属性
     * </p>
     * <b>注：更多属性请参照{@link com.netflix.niws.client}</b>
     *
     * @param MaxAutoRetries              允许服务请求失败重试的次数
     * @param ConnectTimeout              连接超时时间(ms)
     * @param ReadTimeout                 通信超时时间(ms)
     */
    public void loadProperties(int MaxAutoRetries, int MaxAutoRetriesNextServer, boolean OkToRetryOnAllOperations,
                               int ServerListRefreshInterval, int ConnectTimeout, int ReadTimeout, String listOfServers, boolean EnablePrimeConnections) {
        // Keys are prefixed with "meltevo-client" because the client is later looked up under that
        // same name; changing one without the other yields a client without these settings.
        Properties properties = new Properties();
        // 初次失败后重试的次数
        properties.put("meltevo-client.ribbon.MaxAutoRetries", MaxAutoRetries);
        // 向同一台服务失败后更换其他服务的最大重试次数
        properties.put("meltevo-client.ribbon.MaxAutoRetriesNextServer", MaxAutoRetriesNextServer);
        // 是否对所有操作开启失败重试
        properties.put("meltevo-client.ribbon.OkToRetryOnAllOperations", OkToRetryOnAllOperations);
        // 刷新服务列表周期
        properties.put("meltevo-client.ribbon.ServerListRefreshInterval", ServerListRefreshInterval);
        // 连接超时
        properties.put("meltevo-client.ribbon.ConnectTimeout", ConnectTimeout);
        // 通信超时
        properties.put("meltevo-client.ribbon.ReadTimeout", ReadTimeout);
        // 服务地址列表
        properties.put("meltevo-client.ribbon.listOfServers", listOfServers);

        // 开启连接预热
        properties.put("meltevo-client.ribbon.EnablePrimeConnections", EnablePrimeConnections);
        // The properties must be in the configuration before the client is fetched, since the
        // client takes its settings from there when it is built.
        ConfigurationManager.loadProperties(properties);
        // The cast throws ClassCastException if the configuration names a client class that is not
        // a RestClient.
        client = (RestClient) ClientFactory.getNamedClient("meltevo-client");
    }

    /**
     * <p>
     * 加载配置属性，使用已有配置属性
     * </p>
     */
    public void loadProperties(Properties properties) {
        // The supplied properties must use the "meltevo-client.ribbon." prefix for them to reach
        // the client fetched on the next line.
        ConfigurationManager.loadProperties(properties);
        // Uses the same client name as the other overloads, so calling this replaces the client
        // field with whatever ClientFactory returns for that name.
        client = (RestClient) ClientFactory.getNamedClient("meltevo-client");
    }

    /**
     * <p>
     * 加载配置属性，使用向已有配置文件加载配置属性
     * </p>
     *
     * @param propertiesName properties配置文件in resources(format:filename.properties),filename为自定义前缀名
     * @throws IOException
     */
    public void loadPropertiesFromResources(String propertiesName) throws IOException {
        // Reads the named file from the classpath resources into the shared configuration; a read
        // failure surfaces as the declared IOException.
        ConfigurationManager.loadPropertiesFromResources(propertiesName);
        // The client name is the text before the first dot, e.g. "svsclient.properties" gives
        // "svsclient", so keys in that file need that prefix; a name without a dot is used whole.
        client = (RestClient) ClientFactory.getNamedClient(propertiesName.split("[.]")[0]);
    }

    /**
     * <p>
     * 埋点 GET 参数:Map
     * </p>
     *
     * @param params       埋点参数可以为空(url后携带:?key=value...)
     * @param responseType 将响应体映射为指定类型
     */
    @SuppressWarnings("unchecked")
    public <T> T getForParams(String uri, Map<String, String> params,
                              Class<T> responseType) {

        try {
            // Each request method builds a fresh request, so nothing carries over between calls
            // except the shared client.
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.GET);
            // A relative uri such as /user/feedback gets the host and port of the server the load
            // balancer picks.
            builder.uri(new URI(uri));
            // params must not be null: a null map throws NullPointerException here, which the last
            // catch prints before null is returned; an empty map sends no query string.
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            HttpRequest request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 将响应体映射为指定类型
            return (T) response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null comes back for a bad URI, a client failure or a body that cannot be mapped, so
        // callers cannot tell these cases apart from the return value alone.
        return null;
    }

    /**
     * <p>
     * 埋点 POST 参数:Map
     * </p>
     *
     * @param uri          例如:/user/feedback
     * @param params       表单参数以key-value形式放在url后(?key=value)
     * @param responseType 用于解析响应内容体时的反序列化类型
     */
    @SuppressWarnings("unchecked")
    public <T> T postForParams(String uri, Map<String, String> params,
                               Class<T> responseType) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.POST);
            // Same URI handling as getForParams; parameters travel in the query string and this
            // POST carries no body.
            builder.uri(new URI(uri));
            // A null map fails here the same way as in getForParams and ends in a null result.
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            HttpRequest request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 将响应体映射为指定类型
            return (T) response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same null result as getForParams on any failure.
        return null;
    }

    /**
     * <p>
     * 埋点 POST 参数:entity
     * </p>
     *
     * @param uri          例如:/user/feedback
     * @param responseType 用于解析响应内容体时的反序列化类型
     */
    @SuppressWarnings("unchecked")
    public <T> T postForEntity(String uri, Object entity,
                               Class<T> responseType) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.POST);
            builder.uri(new URI(uri));
            // The entity becomes the request body; no query parameters are added, so any must
            // already be part of uri.
            builder.entity(entity);
            HttpRequest request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 将响应体映射为指定类型
            return (T) response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, as in the other generic methods.
        return null;
    }

    /**
     * <p>
     * 埋点 PUT 参数:Map
     * </p>
     *
     * @param uri          例如:/user/feedback
     * @param params       表单参数以key-value形式放在url后(?key=value)
     * @param responseType 用于解析响应内容体时的反序列化类型
     */
    @SuppressWarnings("unchecked")
    public <T> T putForParams(String uri, Map<String, String> params,
                              Class<T> responseType) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.PUT);
            builder.uri(new URI(uri));
            // Query parameters only; this PUT has no body.
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            HttpRequest request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 将响应体映射为指定类型
            return (T) response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>
     * 埋点 PUT 参数:entity
     * </p>
     *
     * @param uri          例如:/user/feedback
     * @param responseType 用于解析响应内容体时的反序列化类型
     */
    @SuppressWarnings("unchecked")
    public <T> T putForEntity(String uri, Object entity,
                              Class<T> responseType) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.PUT);
            builder.uri(new URI(uri));
            // Body-only PUT, built the same way as postForEntity.
            builder.entity(entity);
            HttpRequest request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 将响应体映射为指定类型
            return (T) response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>
     * 埋点 DELETE 参数:Map
     * </p>
     *
     * @param uri          例如:/user/feedback
     * @param params       表单参数以key-value形式放在url后(?key=value)
     * @param responseType 用于解析响应内容体时的反序列化类型
     */
    @SuppressWarnings("unchecked")
    public <T> T deleteForParams(String uri, Map<String, String> params,
                                 Class<T> responseType) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.DELETE);
            builder.uri(new URI(uri));
            // DELETE with query parameters only; a null map ends in a null result as in
            // getForParams.
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            HttpRequest request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 将响应体映射为指定类型
            return (T) response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * post请求json对象
     *
     * @param uri 请求地址包括请求的参数
     * @param entity json对象参数
     * @param headers 请求头部具体设置内容的key-value对
     * @return 接口对应错误码参考错误码表格
     */
    @SuppressWarnings("unchecked")
    public JSONObject postForJSONObject(String uri, JSONObject entity, Map<String, String> headers) {
        // Declared outside the try so every branch can reach them; jobj is set only on the success
        // path.
        HttpRequest request = null;
        HttpResponse response = null;
        JSONObject jobj = null;
        // Collects the error code and message for the failure paths; it is returned only when no
        // 200 response was parsed.
        BaseRespModel brm = new BaseRespModel();
        try {
            LogUtil.info("request uri: " + uri);
            // A null entity throws NullPointerException here, which ends in the general catch with
            // the response error code.
            LogUtil.info("request entity: " + entity.toString());

            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.POST);
            builder.uri(new URI(uri));
            builder.entity(entity);
            // 可重试, MaxAutoRetries 和 MaxAutoRetriesNextServer 才生效
            builder.setRetriable(true);

            // 未指定头部时使用默认Content-Type
            if (headers == null || headers.size() == 0) {
                // Used only when no headers are given; if the caller passes headers, no
                // Content-Type is added unless the map holds one.
                builder.header("Content-Type", "application/json;charset=utf-8");
            } else {
                // 添加头部配置
                for (String name : headers.keySet()) {
                    // Each map entry becomes one request header with the value the map holds.
                    builder.header(name, headers.get(name));
                }
            }

            request = builder.build();
            // Ribbon集成的loadBalanceClint介入的入口方法
            response = client.executeWithLoadBalancer(request);
            // recordRespLog appends into this buffer, and the full text is logged once below.
            StringBuffer logBuffer = new StringBuffer();
            recordRespLog(response, logBuffer);
            int status = response.getStatus();
            LogUtil.info("response headers: " + logBuffer.toString());

            // 将响应体映射为json
            if (status == 200) {
                // Reached only for status 200; e.g. a 201 or 404 skips this block and yields the
                // response error code with no message.
                String respEntity = response.getEntity(String.class);
                LogUtil.info("response entity: " + respEntity);
                // A body that is not valid JSON throws here and ends in the general catch with the
                // parse error code.
                jobj = JSONObject.parseObject(respEntity);
                return jobj;
            }
            // 1211请求响应非200, 关闭响应以释放连接
            response.close();
            // Non-200 responses get this code while the message stays unset.
            brm.setErrorCode(Svs2ClientException.ERROR_SVS_CLIENT_RESPONSE);
        } catch (URISyntaxException urle) {
            LogUtil.error("request uri error: " + uri + ";" + urle.getMessage());
            brm.setErrorCode(Svs2ClientException.ERROR_SVS_URL);
            brm.setMessage(urle.getMessage());
        } catch (ClientException ce) {
            // Failures raised by executeWithLoadBalancer land here with their own error code and
            // message.
            LogUtil.error("client executeWithLoadBalancer error:" + ce.getErrorMessage());
            brm.setErrorCode(Svs2ClientException.ERROR_SVS_RIBBON_CLIENT_EXECUTE);
            brm.setMessage(ce.getErrorMessage());
        } catch (Exception e) {
            // Any other exception, such as a null entity, a client field never loaded or a failed
            // JSON parse, falls here.
            LogUtil.error("response parse error:" + e.getMessage());
            brm.setErrorCode(Svs2ClientException.ERROR_SVS_RESPONSE);
            brm.setMessage(e.getMessage());
        }
        // Serializing brm and parsing it back gives a JSONObject with the model's fields, so
        // success and error results share one return type.
        return JSONObject.parseObject(JSONObject.toJSONString(brm));
    }

    /**
     * 描述响应的内容
     */
    public StringBuffer recordRespLog(HttpResponse response, StringBuffer logBuffer) {
        // Each response header is written on a new line as name:value, then status, host, port,
        // path and status line follow.
        HttpHeaders httpHeaders = response.getHttpHeaders();
        List<Map.Entry<String, String>> allHeaders = httpHeaders.getAllHeaders();
        for (final Map.Entry<String, String> header : allHeaders) {
            logBuffer.append("\n" + header.getKey() + ":" + header.getValue());
        }

        logBuffer.append("\n" + "response-status:" + response.getStatus());
        // Host, port and path come from the URI actually requested; getPort gives -1 when that URI
        // has no explicit port.
        logBuffer.append("\n" + "response-host:" + response.getRequestedURI().getHost());
        logBuffer.append("\n" + "response-port:" + response.getRequestedURI().getPort());
        logBuffer.append("\n" + "response-path:" + response.getRequestedURI().getPath());
        logBuffer.append("\n" + "response-statusLine:" + response.getStatusLine());
        // Returns the same buffer it received, so the caller may use either reference.
        return logBuffer;
    }
}
