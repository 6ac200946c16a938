// Stand-in for the host part of Play Framework 2.1: the server that routes each request to a
// controller method through the Global and the action chain, and hands failures to onError.
package play.core.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import play.GlobalSettings;
import play.api.PlayException;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;
import play.mvc.With;

public class Server {

	private final GlobalSettings global;
	private final Map<String, Method> routes = new HashMap<String, Method>();

	/**
	 * Makes the application.global class (default "Global") and reads the routes file of the
	 * classpath: lines "METHOD /path controllers.Class.method()".
	 */
	public Server() throws Exception {
		Config config = ConfigFactory.load();
		String globalClass = config.hasPath("application.global") ? config.getString("application.global") : "Global";
		global = (GlobalSettings) Class.forName(globalClass).getDeclaredConstructor().newInstance();
		// This stub reads the routes file by reflection when it is built, whereas Play compiles
		// the routes file into router code at build time.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(Server.class.getClassLoader().getResourceAsStream("routes"), UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] route = line.trim().split("\\s+");
				if (route.length == 3 && !route[0].startsWith("#")) {
					String action = route[2].substring(0, route[2].indexOf('('));
					int dot = action.lastIndexOf('.');
					Method method = Class.forName(action.substring(0, dot)).getMethod(action.substring(dot + 1));
					routes.put(route[0] + " " + route[1], method);
				}
			}
		}
	}

	/**
	 * Answers the request: global.onRequest wraps the action chain of its controller method, an
	 * async result is waited for, and any failure goes to global.onError wrapped in PlayException.
	 */
	public Results.Status dispatch(Http.Request request) {
		Method method = routes.get(request.method() + " " + request.path());
		if (method == null) {
			return new Results.Status(404, "Action not found", "text/plain; charset=utf-8");
		}
		Http.Context.current.set(new Http.Context(request));
		try {
			Action<?> action = global.onRequest(request, method);
			action.delegate = chain(method);
			Result result = action.call(Http.Context.current());
			if (result instanceof Results.AsyncResult) {
				// This stub blocks the dispatching thread until the async result completes,
				// whereas Play answers an AsyncResult without blocking a thread.
				result = ((Results.AsyncResult) result).result.toCompletableFuture().get();
			}
			return (Results.Status) result;
		} catch (Throwable t) {
			while ((t instanceof InvocationTargetException || t instanceof ExecutionException
					|| t instanceof CompletionException) && t.getCause() != null) {
				t = t.getCause();
			}
			Result result = global.onError(request, new PlayException("Execution exception", t));
			// A null from onError gives a plain-text 500 here, whereas Play's default error
			// handling renders its own error page.
			return result != null ? (Results.Status) result
					: new Results.Status(500, "Internal server error", "text/plain; charset=utf-8");
		} finally {
			Http.Context.current.remove();
		}
	}

	/**
	 * The controller method wrapped by the action of each @With annotation of its class and its
	 * own, the class's outermost.
	 */
	private static Action<?> chain(final Method method) throws Exception {
		Action<?> chain = new Action.Simple() {
			@Override
			public Result call(Http.Context ctx) throws Throwable {
				return (Result) method.invoke(null);
			}
		};
		List<Annotation> annotations = new ArrayList<Annotation>(Arrays.asList(method.getDeclaringClass().getAnnotations()));
		annotations.addAll(Arrays.asList(method.getAnnotations()));
		Collections.reverse(annotations);
		for (Annotation annotation : annotations) {
			With with = annotation.annotationType().getAnnotation(With.class);
			if (with != null) {
				@SuppressWarnings("unchecked")
				Action<Annotation> action = (Action<Annotation>) with.value().getDeclaredConstructor().newInstance();
				action.configuration = annotation;
				action.delegate = chain;
				chain = action;
			}
		}
		return chain;
	}

	/**
	 * Serves dispatch over HTTP on 127.0.0.1; port 0 takes a free one.
	 */
	public HttpServer listen(int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			Map<String, String[]> headers = new HashMap<String, String[]>();
			exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.toArray(new String[0])));
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String[]> form = null;
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				form = decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			}
			Results.Status result = dispatch(new Http.Request(exchange.getRequestMethod(),
					exchange.getRequestURI().getPath(), exchange.getRemoteAddress().getAddress().getHostAddress(),
					decode(exchange.getRequestURI().getRawQuery()), headers, form));
			byte[] body = result.body.getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", result.contentType);
			exchange.sendResponseHeaders(result.status, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return http;
	}

	/**
	 * "a=1&a=2&b" as {a: [1, 2], b: [""]}; null gives an empty map.
	 */
	public static Map<String, String[]> decode(String encoded) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String name = URLDecoder.decode(nameValue[0], UTF_8);
			String[] values = params.getOrDefault(name, new String[0]);
			values = Arrays.copyOf(values, values.length + 1);
			values[values.length - 1] = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "";
			params.put(name, values);
		}
		return params;
	}

	public static void main(String[] args) throws Exception {
		Config config = ConfigFactory.load();
		int port = config.hasPath("http.port") ? config.getInt("http.port") : 9000;
		new Server().listen(port);
		System.out.println("Listening for HTTP on 127.0.0.1:" + port);
	}
}
