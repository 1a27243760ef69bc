/*
 * Stand-in for the platform's host: serves the open-API controllers at POST /openapi/<name> and the
 * micro-services and eventual-consistency branches at POST /mservice/<name>/<method>, over the
 * store loaded from the file given at start. Usage: ApiHost <store.json> [port], on 127.0.0.1.
 */
package standin;

import static standin.Store.JSON;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.hr.hrptmc.mservice.HRPTMCRepPubECSService;
import kd.hr.hrptmc.mservice.HRPTMCReportTransferConfigService;
import kd.hr.hrptmc.mservice.HRPTMCRptOffAppECSService;
import kd.hr.hrptmc.mservice.HRPTMCRptOffWorkECSService;
import kd.hr.hrptmc.mservice.HRPTMCRptPubWorkECSService;
import kd.hr.hrptmc.mservice.HRPTMCWorkBenchService;
import kd.hr.hrptmc.mservice.openapi.ReportApiAIController;
import kd.hr.hrptmc.mservice.openapi.ReportApiController;

public final class ApiHost {

    private record Endpoint(Object owner, Method method) { }

    private static final Object NOT_FOUND = new Object();
    private static final Map<String, Endpoint> openApi = new HashMap<>();
    private static final Map<String, Object> services = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Store.load(new File(args[0]));
        for (Object controller : List.of(new ReportApiController(), new ReportApiAIController())) {
            String base = controller.getClass().getAnnotation(ApiMapping.class).value();
            for (Method method : controller.getClass().getMethods()) {
                ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
                if (post != null) {
                    openApi.put(base + post.value(), new Endpoint(controller, method));
                }
            }
        }
        services.put("IHRPTMCWorkBenchService", new HRPTMCWorkBenchService());
        services.put("IHRPTMCReportTransferConfigService", new HRPTMCReportTransferConfigService());
        for (Object branch : List.of(new HRPTMCRepPubECSService(), new HRPTMCRptPubWorkECSService(),
                new HRPTMCRptOffAppECSService(), new HRPTMCRptOffWorkECSService())) {
            services.put(branch.getClass().getSimpleName(), branch);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiHost::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object result = "POST".equals(exchange.getRequestMethod())
                    ? call(exchange.getRequestURI().getPath(), body) : NOT_FOUND;
            if (result == NOT_FOUND) {
                status = 404;
                result = Map.of("error", "Not found: " + exchange.getRequestURI().getPath());
            }
            answer = JSON.writeValueAsBytes(result);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("exception", cause.getClass().getName());
            error.put("message", cause.getMessage());
            status = 500;
            answer = JSON.writeValueAsBytes(error);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** The return value of the method this path names, or NOT_FOUND. */
    private static Object call(String path, byte[] body) throws Exception {
        Endpoint endpoint = openApi.get(path);
        if (endpoint != null) {
            return endpoint.method().invoke(endpoint.owner(), JSON.readValue(body, Map.class));
        }
        String[] parts = path.split("/");
        Object service = parts.length == 4 && parts[1].equals("mservice") ? services.get(parts[2]) : null;
        if (service == null) {
            return NOT_FOUND;
        }
        JsonNode list = JSON.readTree(body);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(parts[3]) && method.getParameterCount() == list.size()) {
                Type[] types = method.getGenericParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++) {
                    // A branch's execute declares Object, but the platform hands it a CommonParam.
                    Type type = service instanceof EventualConsistencyService && i == 0 ? CommonParam.class : types[i];
                    args[i] = JSON.convertValue(list.get(i), JSON.constructType(type));
                }
                return method.invoke(service, args);
            }
        }
        return NOT_FOUND;
    }
}
