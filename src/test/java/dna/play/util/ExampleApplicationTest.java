/*
 * Runs the example application end to end through the stub Server. Most tests build an
 * Http.Request and pass it to dispatch, so routing, the Global, the @With action chain and error
 * handling all run as they would for a served request; only formAndLocaleOverHttp goes over real
 * HTTP. One Server is built for the whole class and JAMon's timers are process-wide, so the tests
 * that count hits reset the timers first. Other tests wire an action by hand, setting
 * configuration and delegate as the server's chain would, to reach cases that the example routes
 * cannot.
 */
package dna.play.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import dna.play.util.action.IpLimit;
import dna.play.util.action.IpLimitAction;
import dna.play.util.action.Jamon;
import dna.play.util.action.JamonAction;
import dna.play.util.controller.BaseController;
import dna.play.util.jmonitor.JMonitorUtil;
import dna.play.util.recover.DefaultExceptionHandler;
import dna.play.util.settings.BaseGlobal;

import exceptions.MissingParameterException;

import identity.Token;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import jmonitor.JMonitorFactory;

import org.codehaus.jackson.JsonNode;
import org.junit.BeforeClass;
import org.junit.Test;

import play.api.PlayException;
import play.core.server.Server;
import play.libs.Json;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

/**
 * What the library does, through the example application and the server that runs it.
 */
public class ExampleApplicationTest {

	/**
	 * The body of a generic failure, reason code 901, shared by the null, unexpected-exception and
	 * failed-future cases.
	 */
	private static final String SERVICE_EXCEPTION = "{\"reasonCode\":901,\"description\":\"Service Exception\"}";

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Built once; its constructor loads Global and the routes file, so a route that cannot be
		// resolved fails every test.
		server = new Server();
	}

	private static Http.Request request(String method, String path, String remoteAddress, String headers, String form) {
		// Splits at the first "?" only: "/greet?name=Ivan" gives path "/greet" and query
		// "name=Ivan"; with no "?" the query is decode(null), an empty map.
		String[] pathQuery = path.split("\\?", 2);
		// Headers are written like a query string, so "Accept-Language=ru" is one header; a null
		// form stays null, which the request reads as a body that is not form-encoded.
		return new Http.Request(method, pathQuery[0], remoteAddress, Server.decode(pathQuery.length > 1 ? pathQuery[1] : null),
				Server.decode(headers), form == null ? null : Server.decode(form));
	}

	private static Results.Status call(String method, String path, String remoteAddress, String headers, String form) {
		return server.dispatch(request(method, path, remoteAddress, headers, form));
	}

	private static void assertAnswer(int status, String body, Result result) {
		// Both casts assume a finished Status, so an AsyncResult must be waited for first, as
		// asyncResultIsTimedOnceComplete does.
		assertEquals(body, ((Results.Status) result).body);
		assertEquals(status, ((Results.Status) result).status);
	}

	private static long hits(String label) {
		// Reads the same JSON that /monitor.json serves, without resetting, and returns the hits
		// of the first timer whose label matches exactly.
		for (JsonNode monitor : Json.parse(JMonitorUtil.instance(false))) {
			if (monitor.get("label").asText().equals(label)) {
				return monitor.get("hits").asLong();
			}
		}
		// -1 means no timer has that label, which differs from 0 for a timer that exists but has
		// no counted hits.
		return -1;
	}

	@Test
	public void formAndLocaleOverHttp() throws Exception {
		// Port 0 takes a free port; the URL below reads the chosen one back from the server's
		// address.
		HttpServer http = server.listen(0);
		try {
			URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/greet");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept-Language", "ru");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			// The body reaches the form only because of the form-urlencoded Content-Type above;
			// listen ignores any other body, which would end in a 400.
			connection.getOutputStream().write("name=Ivan&title=Dr.".getBytes(StandardCharsets.UTF_8));
			assertEquals(200, connection.getResponseCode());
			assertEquals("Privet, Dr. Ivan", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			// In finally, so the port is freed even when an assertion fails.
			http.stop(0);
		}
	}

	private static String logOf(Runnable run) {
		// Captures everything written to System.err while run executes and restores the old stream
		// even if run throws; the log assertions in this class pass only if the log lines go to
		// System.err.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			run.run();
		} finally {
			System.setErr(err);
		}
		return log.toString();
	}

	@Test
	public void errorResponsesAreAudited() {
		// All four error paths run inside logOf because each writes an audit line that is checked
		// afterwards.
		String audit = logOf(() -> {
			assertAnswer(400, "{\"reasonCode\":902,\"description\":\"Missing parameter: name\"}",
					call("POST", "/greet", "127.0.0.1", "Accept-Language=en", "title=Dr."));
			assertAnswer(500, SERVICE_EXCEPTION, DefaultExceptionHandler.handle(null));
			assertAnswer(500, SERVICE_EXCEPTION, DefaultExceptionHandler.handle(new IllegalStateException("failed")));
			// Wrapped in PlayException as dispatch wraps failures, the ServiceException still
			// gives its own 400 and reason code 902.
			assertAnswer(400, "{\"reasonCode\":902,\"description\":\"Missing parameter: id\"}", DefaultExceptionHandler
					.handle(new PlayException("Execution exception", new MissingParameterException("Missing", "id", null))));
		});
		assertTrue(audit.contains("ERROR audit - description : Missing parameter: name"));
		// The two generic failures answer the same body, yet the log must hold both of these
		// descriptions.
		assertTrue(audit.contains("ERROR audit - description : Unexpected internal error."));
		assertTrue(audit.contains("ERROR audit - description : Service Exception"));
		assertTrue(audit.contains("ERROR audit - description : Missing parameter: id"));
	}

	@Test
	public void failedFutureIsRecovered() {
		assertAnswer(500, SERVICE_EXCEPTION, call("GET", "/failing", "127.0.0.1", null, null));
	}

	@Test
	public void apiAndLabelTimings() throws Throwable {
		// Clears every timer first, because the server and JAMon's timers are shared with the
		// other tests.
		JMonitorFactory.reset();
		assertAnswer(200, "later", call("GET", "/later", "127.0.0.1", null, null));
		// One call of a @Jamon method counts on three timers: the Api timers from the Global's
		// request action and the annotation's own label.
		assertEquals(1, hits("Api: Application.later"));
		assertEquals(1, hits("Api: all"));
		assertEquals(1, hits("Application.later"));

		// a failing action still stops its timers
		call("POST", "/greet", "127.0.0.1", "Accept-Language=en", null);
		// This greet call sends no form, so it fails for a missing parameter, yet its Api timers
		// still count it and "Api: all" goes from 1 to 2.
		assertEquals(1, hits("Api: Application.greet"));
		assertEquals(2, hits("Api: all"));
		// Wired by hand as the server's chain would do it: configuration is later's @Jamon, and
		// the delegate throws.
		JamonAction jamon = new JamonAction();
		jamon.configuration = controllers.Application.class.getMethod("later").getAnnotation(Jamon.class);
		jamon.delegate = new Action.Simple() {
			@Override
			public Result call(Http.Context ctx) {
				throw new IllegalStateException("failed");
			}
		};
		try {
			jamon.call(new Http.Context(request("GET", "/later", "127.0.0.1", null, null)));
			// Reached only if JamonAction swallows the failure; the IllegalStateException must
			// pass through it.
			fail();
		} catch (IllegalStateException expected) {
		}
		// 2 is the earlier /later call plus this failed one.
		assertEquals(2, hits("Application.later"));
	}

	@Test
	public void asyncResultIsTimedOnceComplete() throws Throwable {
		JMonitorFactory.reset();
		// Stays incomplete until the test completes it, so the timer can be checked while the
		// result is pending and again after it is done.
		final CompletableFuture<Result> later = new CompletableFuture<Result>();
		Http.Request request = request("GET", "/later", "127.0.0.1", null, null);
		// The same action that the server gets from the Global for later; its delegate is replaced
		// so the controller is never invoked.
		Action<?> action = new BaseGlobal().onRequest(request, controllers.Application.class.getMethod("later"));
		action.delegate = new Action.Simple() {
			@Override
			public Result call(Http.Context ctx) {
				return new Results.AsyncResult(later);
			}
		};
		// The cast requires the wrapping action to hand back the AsyncResult rather than wait for
		// it.
		Results.AsyncResult result = (Results.AsyncResult) action.call(new Http.Context(request));
		// 0 and not -1: the Api timer exists but no hit is counted while the result is pending.
		assertEquals(0, hits("Api: Application.later"));
		later.complete(Results.ok("done"));
		assertAnswer(200, "done", result.result.toCompletableFuture().get());
		// Once the result has completed and been read, the Api timer shows exactly one hit.
		assertEquals(1, hits("Api: Application.later"));
	}

	@IpLimit(addresses = "192.168.0.1, 10.1.*")
	@Test
	public void ipLimit() throws Throwable {
		assertAnswer(403, "Access denied from ip 10.1.2.3.", call("GET", "/monitor", "10.1.2.3", null, null));
		assertEquals(200, call("GET", "/monitor", "0:0:0:0:0:0:0:1", null, null).status);

		IpLimit patterns = getClass().getMethod("ipLimit").getAnnotation(IpLimit.class);
		assertAnswer(200, "in", limit(new IpLimitAction(), patterns, "192.168.0.1"));
		assertAnswer(200, "in", limit(new IpLimitAction(), patterns, "10.1.2.3"));
		assertAnswer(403, "Access denied from ip 10.2.1.1.", limit(new IpLimitAction(), patterns, "10.2.1.1"));
		// Built with false, the action lets even an address outside the patterns through.
		assertAnswer(200, "in", limit(new IpLimitAction(false), patterns, "10.2.1.1"));
	}

	private static Result limit(IpLimitAction action, IpLimit patterns, String remoteAddress) throws Throwable {
		// Mirrors what the server's chain does: configuration is the annotation, delegate the next
		// link.
		action.configuration = patterns;
		action.delegate = new Action.Simple() {
			@Override
			public Result call(Http.Context ctx) {
				return ok("in");
			}
		};
		return action.call(new Http.Context(request("GET", "/", remoteAddress, null, null)));
	}

	@Test
	public void localeKeptReplacedOrMissing() {
		// The header name matches in any case, but only the value "ru" is Russian: "ru-RU" falls
		// back to English, and a missing Accept-Language header is a 400 for a missing parameter.
		assertAnswer(200, "Privet, Ivan", call("POST", "/greet", "127.0.0.1", "accept-language=ru", "name=Ivan"));
		assertAnswer(200, "Hello, Ivan", call("POST", "/greet", "127.0.0.1", "Accept-Language=ru-RU", "name=Ivan"));
		assertAnswer(400, "{\"reasonCode\":902,\"description\":\"Missing parameter: Accept-Language\"}",
				call("POST", "/greet", "127.0.0.1", null, "name=Ivan"));
	}

	@Test
	public void requestTimeIsLogged() {
		String log = logOf(() -> call("GET", "/later", "127.0.0.1", null, null));
		// (?s) lets .* run across the newlines of other log lines; the time may be any whole
		// number of milliseconds.
		assertTrue(log, log.matches("(?s).*DEBUG .*LogStatisticsAction - Path : /later took \\d+ millis\\..*"));
	}

	@Test
	public void formParametersOnly() {
		// An empty title counts as absent, so there is no double space after "Hello,".
		assertAnswer(200, "Hello, Ivan", call("POST", "/greet", "127.0.0.1", "Accept-Language=en", "name=Ivan&title="));
		// Only the form counts for POST: a name in the query does not stand in for an empty form
		// value, and with no form body at all the missing parameter reported is contentType.
		assertAnswer(400, "{\"reasonCode\":902,\"description\":\"Missing parameter: name\"}",
				call("POST", "/greet?name=Ivan", "127.0.0.1", "Accept-Language=en", "name="));
		assertAnswer(400, "{\"reasonCode\":902,\"description\":\"Missing parameter: contentType\"}",
				call("POST", "/greet?name=Ivan", "127.0.0.1", "Accept-Language=en", null));
	}

	@Test
	public void tokenStoredByAnEarlierAction() {
		// getToken reads the current context, so one is set by hand and removed in finally, so it
		// does not leak into later tests on this thread.
		Http.Context.current.set(new Http.Context(request("GET", "/", "127.0.0.1", null, null)));
		try {
			// Null until some action puts a Token under BaseController.TOKEN in the context's
			// args.
			assertNull(BaseController.getToken());
			Token token = new Token();
			Http.Context.current().args.put(BaseController.TOKEN, token);
			assertSame(token, BaseController.getToken());
		} finally {
			Http.Context.current.remove();
		}
	}

	@Test
	public void monitorPageAndReset() {
		// Makes sure an Application.later timer exists; there is no reset first, so its hits are
		// matched loosely as \d+.
		call("GET", "/later", "127.0.0.1", null, null);
		String page = call("GET", "/monitor", "127.0.0.1", null, null).body;
		assertTrue(page.contains("<title>Jamon admin</title>"));
		assertTrue(page.contains("<th>label</th><th>hits</th><th>total</th><th>avg</th><th>min</th><th>max</th><th>active</th><th>firstaccess</th><th>lastaccess</th>"));
		// Access times appear as date, time with milliseconds and zone offset.
		assertTrue(page.matches("(?s).*<tr><td>Application.later</td><td>\\d+</td>.*<td>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}</td></tr>.*"));
		assertTrue(page.contains("<td>-</td><td>-</td></tr>"));
		assertTrue(call("GET", "/monitor.json", "127.0.0.1", null, null).body.contains("\"label\": \"Application.later\""));

		// reset=true clears the timers before the page is built, so Application.later no longer
		// appears on it.
		String afterReset = call("GET", "/monitor?reset=true", "127.0.0.1", null, null).body;
		assertTrue(afterReset.contains("<title>Jamon admin</title>"));
		assertFalse(afterReset.contains("Application.later"));
	}

	@Test
	public void requestHelpers() {
		// DELETE reads the query string, PUT the form, and a POST with no form gives null even
		// though the query holds the value.
		assertEquals("query", RequestHelper.parseParameter("a", request("DELETE", "/?a=query", "127.0.0.1", null, "a=form")));
		assertEquals("form", RequestHelper.parseParameter("a", request("PUT", "/?a=query", "127.0.0.1", null, "a=form")));
		assertNull(RequestHelper.parseParameter("a", request("POST", "/?a=query", "127.0.0.1", null, null)));
		assertEquals("ru", RequestHelper.parseHeader("Accept-Language", request("GET", "/", "127.0.0.1", "ACCEPT-language=ru", null)));
		// Given a plain map instead of a request, parseHeader finds only some spellings: the
		// all-caps key wins over the lowercase one, and the mixed "Accept-language" is not found
		// at all.
		assertEquals("upper", RequestHelper.parseHeader("Accept-Language", Server.decode("accept-language=lower&ACCEPT-LANGUAGE=upper")));
		assertNull(RequestHelper.parseHeader("Accept-Language", Server.decode("Accept-language=mixed")));
	}
}
