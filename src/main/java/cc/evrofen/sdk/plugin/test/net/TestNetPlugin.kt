/*
 * Registers a "Ping" test type with the SDK. Each run parses its arguments, pings the host on a
 * background executor, then reports the ping statistics as JSON to the test case on the main
 * thread.
 */
package cc.evrofen.sdk.plugin.test.net

import android.os.AsyncTask
import app.network.Named
import cc.evrofen.sdk.Sdk
import cc.evrofen.sdk.TestCase
import cc.evrofen.sdk.TestType
import net.tools.ping.core.Ping
import net.tools.ping.core.PingLogListener
import net.tools.ping.core.PingTask
import org.json.JSONObject

class TestNetPlugin(val sdk: Sdk, debug: Boolean) : Named {
	override fun getName() = javaClass.simpleName

	init {
		sdk.addListener(this)
		TestType(
			sdk,
			"Ping",
			{ args: JSONObject -> Args(args.getString("url"), args.optInt("count", 3)) },
			{ testCase: TestCase, rawArgs: Any? ->
				val args = rawArgs as Args
				val ping = Ping(
					args.url, args.count,
					object : PingLogListener {
						// Ping log lines are discarded.
						override fun onLog(message: String) {
						}
					},
					object : Ping.Callback {
						override fun onResult(result: Ping.Result) {
							val data = JSONObject()
							data.put("url", args.url)
							data.put("ip", result.ip)
							data.put("min", result.min)
							data.put("max", result.max)
							data.put("avg", result.avg)
							data.put("size", result.size)
							data.put("count", result.count)
							data.put("sent", result.sent)
							data.put("drop", result.dropped)
							data.put("interval", result.interval)
							// Posted to the main handler, so success runs on the main thread
							// whichever thread delivers onResult.
							sdk.mainHandler.post { testCase.success(data) }
						}
					}
				)
				// AsyncTask.execute uses the shared serial executor, so pings from several test
				// cases run one after another.
				AsyncTask.execute(PingTask(ping))
			}
		)
	}

	class Args(val url: String, val count: Int)
}
