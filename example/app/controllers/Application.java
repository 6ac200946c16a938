/*
 * Controller methods that show the library at work: a greeting from form parameters in the
 * caller's language, a monitor page limited by IP and its JSON, a timed async result, and a failed
 * future recovered into an error answer.
 */
package controllers;

import akka.dispatch.ExecutionContexts;
import akka.dispatch.Futures;

import dna.play.util.RequestHelper;
import dna.play.util.action.IpLimit;
import dna.play.util.action.Jamon;
import dna.play.util.action.Locale;
import dna.play.util.action.LogStatistics;
import dna.play.util.controller.BaseController;
import dna.play.util.jmonitor.JMonitorUtil;
import dna.play.util.recover.DefaultRecover;

import java.util.concurrent.CompletableFuture;

import play.mvc.Result;

import scala.concurrent.Await;
import scala.concurrent.duration.Duration;

public class Application extends BaseController {

	@Locale
	public static Result greet() {
		String name = getRequiredParameter("name");
		String title = getParameter("title");
		// An empty or absent title adds nothing, so "Ivan" with "Dr." gives "Hello, Dr. Ivan" and
		// without it "Hello, Ivan"; only an exact "ru" locale picks the Russian greeting.
		return ok(("ru".equals(getLocale()) ? "Privet, " : "Hello, ") + (title == null ? "" : title + " ") + name);
	}

	@IpLimit(addresses = "127.0.0.1")
	public static Result monitor() {
		return jMonitorInstance("true".equals(RequestHelper.parseParameter("reset", request())));
	}

	public static Result monitorJson() {
		return ok(JMonitorUtil.instance(false)).as("application/json");
	}

	@Jamon(label = "Application.later")
	@LogStatistics
	public static Result later() {
		return new AsyncResult(CompletableFuture.supplyAsync(() -> ok("later")));
	}

	public static Result failing() throws Exception {
		// Waits at most five seconds for the recovered future, so the thrown exception becomes the
		// result that DefaultRecover makes from it.
		return Await.result(Futures.<Result>future(() -> {
			throw new IllegalStateException("failed");
		}, ExecutionContexts.global()).recover(DefaultRecover.instance, ExecutionContexts.global()),
				Duration.create(5, "seconds"));
	}
}
