/*
 * Reads the Accept-Language header before the wrapped action runs, failing when it is absent, and
 * puts the chosen locale under "locale" in the context arguments, where BaseController.getLocale
 * reads it.
 */
package dna.play.util.action;

import dna.play.util.RequestHelper;

import exceptions.MissingParameterException;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class LocaleAction extends Action<Locale> {

	private static final String LOCALE_HEADER = "Accept-Language";
	
	@Override
	public Result call(Http.Context context) throws Throwable {
		
		String locale = parseTokenString(context.request());
		if (locale == null) {
			throw new MissingParameterException("Missing locale", LOCALE_HEADER, null);
		} else if(!locale.equals("en") && !locale.equals("ru")) {
			locale = "en";
		}
		
		context.args.put("locale", locale);
		
		return delegate.call(context);
	}
	
	public static String parseTokenString(Http.Request request) {
		return RequestHelper.parseHeader(LOCALE_HEADER, request);
	}
	
}
