// A stand-in for the weather forecast web API, which can't be reached from here; it is not the
// project's code. Start: java stubs/WeatherServer.java PORT APPKEY (on loopback). It answers only
// the fields that crol.WeatherSearch reads, worked out from the request's lat and lon and from the
// hour or day; a request whose appKey header is not APPKEY gets 401 and no forecast.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WeatherServer {
	static final String[] SKIES = {"Clear", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Rain", "Snow"};

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/weather/forecast/3days", exchange -> answer(exchange, args[1], true));
		server.createContext("/weather/forecast/6days", exchange -> answer(exchange, args[1], false));
		server.start();
	}

	static void answer(HttpExchange exchange, String appKey, boolean hours) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		double lat = param(query, "lat"), lon = param(query, "lon");
		double base = 30 - Math.abs(lat) / 3 + lon % 7;
		boolean keyed = appKey.equals(exchange.getRequestHeaders().getFirst("appKey"));
		String body;
		if (!keyed) {
			body = "{\"error\":{\"code\":\"401\",\"message\":\"invalid appKey\"}}";
		} else if (hours) {
			StringBuilder wind = new StringBuilder(), rain = new StringBuilder(), sky = new StringBuilder(), temp = new StringBuilder();
			for (int h = 4; h <= 67; h += 3) {
				String sep = h == 4 ? "" : ",";
				int prob = (int) Math.abs(lat * 3 + lon + h * 7) % 11 * 10;
				wind.append(sep).append(field("wdir" + h + "hour", (int) Math.abs(lat * 7 + lon * 3 + h * 17) % 360))
						.append(",").append(field("wspd" + h + "hour", format(1 + Math.abs(lat + lon + h) % 9)));
				rain.append(sep).append(field("type" + h + "hour", prob >= 60 ? 1 : 0))
						.append(",").append(field("prob" + h + "hour", prob));
				sky.append(sep).append(field("name" + h + "hour", SKIES[(int) Math.abs(lat + lon + h / 6) % SKIES.length]));
				temp.append(sep).append(field("temp" + h + "hour", format(base + 4 * Math.sin((h - 9) * Math.PI / 12) + h / 24)));
			}
			body = "{\"weather\":{\"forecast3days\":[{\"fcst3hour\":{\"wind\":{" + wind + "},\"precipitation\":{" + rain
					+ "},\"sky\":{" + sky + "},\"temperature\":{" + temp + "}}}]}}";
		} else {
			StringBuilder sky = new StringBuilder(), temp = new StringBuilder();
			for (int d = 3; d <= 10; d++) {
				String sep = d == 3 ? "" : ",";
				sky.append(sep).append(field("amName" + d + "day", SKIES[(int) Math.abs(lat + lon + d) % SKIES.length]));
				temp.append(sep).append(field("tmax" + d + "day", format(base + 3 + d % 3)))
						.append(",").append(field("tmin" + d + "day", format(base - 5 - d % 2)));
			}
			body = "{\"weather\":{\"forecast6days\":[{\"sky\":{" + sky + "},\"temperature\":{" + temp + "}}]}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(keyed ? 200 : 401, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static double param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return Double.parseDouble(pair.substring(name.length() + 1));
		}
		return 0;
	}

	static String field(String name, Object value) {
		return "\"" + name + "\":\"" + value + "\"";
	}

	static String format(double value) {
		return String.format("%.2f", value);
	}
}
