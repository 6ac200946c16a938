/*
 * Play action that answers 403 Forbidden when the caller's address matches no entry in the
 * annotation's list, unless checking is turned off by configuration or by the constructor flag;
 * otherwise the request passes on to the wrapped action.
 */
package dna.play.util.action;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Play;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class IpLimitAction extends Action<IpLimit> {

	private static final Logger logger = LoggerFactory.getLogger(IpLimitAction.class);

	private boolean disableIpLimit = false;
	
	public IpLimitAction() {
		// An absent setting leaves checking on.
		Boolean value = Play.application().configuration().getBoolean("dna.play.util.ignoreIpLimit");
		if(value != null) {
			disableIpLimit = value;
		}
		
		if(disableIpLimit) {
			logger.warn("dna.play.util.ignoreIpLimit = true: ip limit errors are going to be ignored");
		}
	}
	
	public IpLimitAction(boolean enabled) {
	    disableIpLimit = !enabled;
	}
	
	@Override
	public Result call(Http.Context context) throws Throwable {
		String ip = getRemoteAddress(context);
		if (!validateIp(ip) && !disableIpLimit) {
			return forbidden("Access denied from ip " + ip + ".");
		}
		return delegate.call(context);
	}
	
	private String getRemoteAddress(Http.Context context) {
		String clientIp = context.request().remoteAddress();
		if (clientIp != null && !"0:0:0:0:0:0:0:1".equals(clientIp)) {
			return clientIp;
		} else {
			return "127.0.0.1";
		}
	}

	private boolean validateIp(String ip) {
		
		if(Arrays.asList(configuration.addresses().split("\\s*,\\s*")).contains(ip)) {
		    return true;
		}
	
		String[] addressList = configuration.addresses().split("\\s*,\\s*");
		for(String address : addressList) {
			if(checkIpPattern(address, ip)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean checkIpPattern(String pattern, String ip) {
		String[] patternParts = pattern.split("\\.");
		String[] ipParts = ip.split("\\.");
		for(int i = 0; i < patternParts.length; i++) {
			if(i >= ipParts.length || (!patternParts[i].equals("*") && !patternParts[i].equals(ipParts[i]))) {
				return false;
			}
		}
		return true;
	}
}
