// Stand-in for Play Framework 2.1's play.Play: the configuration read from application.conf.
package play;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class Play {

	private static final Application application = new Application();

	public static Application application() {
		return application;
	}

	public static class Application {
		private final Configuration configuration = new Configuration(ConfigFactory.load());

		public Configuration configuration() {
			return configuration;
		}
	}

	public static class Configuration {
		private final Config config;

		Configuration(Config config) {
			this.config = config;
		}

		/**
		 * Null when the key is absent.
		 */
		public Boolean getBoolean(String key) {
			return config.hasPath(key) ? config.getBoolean(key) : null;
		}
	}
}
