/*
 * Tests WeatherSearch against an in-process HTTP server on a free loopback port, whose base
 * address goes into the weather.url system property before any test runs and is cleared after all
 * of them. The server echoes each field back as its own name, a slash and the raw request query.
 * Each expected map can therefore be built from field names and QUERY alone, and it checks both
 * which hour or day fields are picked and that lat and lon reach the request. Only the appKey
 * header "key" gets a forecast.
 */
package crol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WeatherSearchTest {
	/**
	 * Must equal the raw query sent for lat 37.5 and lon 127.0 character for character, since
	 * every expected value ends with it.
	 */
	static final String QUERY = "version=1&lat=37.5&lon=127.0";
	static HttpServer server;

	//각 필드의 값은 필드 이름과 요청의 쿼리
	static String fields(String query, int from, int to, int step, String unit, String... names) {
		StringBuilder json = new StringBuilder("{");
		// With from 4, to 67 and step 3 this gives 22 hours (4, 7, …, 67), so the pair wdir, wspd
		// yields 44 entries.
		for(int n=from;n<=to;n+=step){
			for(String name : names){
				// A length above 1 means something follows the opening brace, so only the first
				// entry goes without a comma.
				json.append(json.length()>1 ? "," : "").append("\""+name+n+unit+"\":\""+name+n+unit+"/"+query+"\"");
			}
		}
		return json.append("}").toString();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back once the server is bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		// Paths ending in /3days get the three-hour data, and every other path under this prefix
		// gets the day data.
		server.createContext("/weather/forecast/", exchange -> {
			String q = exchange.getRequestURI().getRawQuery();
			boolean keyed = "key".equals(exchange.getRequestHeaders().getFirst("appKey"));
			// The error body carries no weather object, which the empty-map test depends on.
			String body = !keyed ? "{\"error\":{\"code\":\"401\"}}"
				: exchange.getRequestURI().getPath().endsWith("/3days")
				? "{\"weather\":{\"forecast3days\":[{\"fcst3hour\":{\"wind\":"+fields(q,4,67,3,"hour","wdir","wspd")
					+",\"precipitation\":"+fields(q,4,67,3,"hour","type","prob")+",\"sky\":"+fields(q,4,67,3,"hour","name")
					+",\"temperature\":"+fields(q,4,67,3,"hour","temp")+"}}]}}"
				: "{\"weather\":{\"forecast6days\":[{\"sky\":"+fields(q,3,10,1,"day","amName")
					+",\"temperature\":"+fields(q,3,10,1,"day","tmax","tmin")+"}]}}";
			byte[] bytes = body.getBytes("utf-8");
			exchange.sendResponseHeaders(keyed ? 200 : 401,bytes.length);
			try(OutputStream out = exchange.getResponseBody()){
				out.write(bytes);
			}
		});
		server.start();
		System.setProperty("weather.url","http://127.0.0.1:"+server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("weather.url");
		server.stop(0);
	}

	//키와 필드 이름의 쌍으로 하루의 맵을 만듦
	static HashMap<String,Object> day(String... pairs) {
		HashMap<String,Object> day = new HashMap<String,Object>();
		for(int i=0;i<pairs.length;i+=2){
			// Keys and values keep their JSON double quotes, so the expected maps compare against
			// quoted strings.
			day.put("\""+pairs[i]+"\"","\""+pairs[i+1]+"/"+QUERY+"\"");
		}
		return day;
	}

	@Test
	public void day3ReadsHours4And28And52() {
		HashMap<String,Object> expected = new HashMap<String,Object>();
		String[] keys = {"today","1day","2day"};
		int[] hours = {4,28,52};
		for(int i=0;i<3;++i){
			String h = hours[i]+"hour";
			// The output key wdper is expected to take the precipitation prob field, not type.
			expected.put("\""+keys[i]+"\"",day("wdir","wdir"+h,"wspd","wspd"+h,"wdper","prob"+h,"sky","name"+h,"temp","temp"+h));
		}
		assertEquals(expected,new WeatherSearch().day3(37.5,127.0,"key"));
	}

	@Test
	public void day7ReadsDays3To9() {
		HashMap<String,Object> expected = new HashMap<String,Object>();
		for(int i=3;i<10;++i){
			// The server also sends 10day, so this map also checks that day 10 is left out.
			expected.put("\""+i+"day\"",day("sky","amName"+i+"day","tempmax","tmax"+i+"day","tempmin","tmin"+i+"day"));
		}
		assertEquals(expected,new WeatherSearch().day7(37.5,127.0,"key"));
	}

	@Test
	public void answerWithoutForecastGivesEmptyMaps() {
		assertTrue(new WeatherSearch().day3(37.5,127.0,"wrong").isEmpty());
		assertTrue(new WeatherSearch().day7(37.5,127.0,"wrong").isEmpty());
	}

	@Test
	public void mainPrintsDay3ThenDay7() {
		String day3 = new WeatherSearch().day3(37.5,127.0,"key").toString();
		String day7 = new WeatherSearch().day7(37.5,127.0,"key").toString();
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer as it is written.
		System.setOut(new PrintStream(captured,true));
		try{
			WeatherSearch.main(new String[]{"37.5","127.0","key"});
		}finally{
			// Restores the real stdout even if main throws, so later tests still print normally.
			System.setOut(stdout);
		}
		String out = captured.toString(), nl = System.lineSeparator();
		// Passing out as the message shows the whole capture when the check fails.
		assertTrue(out,out.startsWith(day3+nl) && out.endsWith(nl+day7+nl));
	}
}
