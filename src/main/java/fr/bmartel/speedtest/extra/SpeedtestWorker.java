/*
 * Runs a multi-connection upload speed test on its own thread. init must supply the URLs before
 * start; run then opens one UploadStream per URL, 300 ms apart, and polls every 100 ms. After a
 * grace period it resets the byte counters, and each poll turns the summed bytes into the rate ul.
 * About once a second it pushes per-connection speeds to SpeedTestService through getSocketReport,
 * and it sends a closing report numbered -1 when the time limit, abort or the tenth report ends
 * the test.
 */
package fr.bmartel.speedtest.extra;

import com.telrirex.uuspeed.utils.JSpeedTestUtils;
import com.telrirex.uuspeed.utils.SpeedTestService;

import fr.bmartel.speedtest.extra.upload.UploadStream;

public class SpeedtestWorker extends Thread {

	private boolean stopASAP = false;

	private SpeedtestConfig config = new SpeedtestConfig();

	private String[] urls, urlOk;
	private double dl = -1, ul = -1, ping = -1, jitter = -1;
	private String ipIsp = "";

	private boolean ulCalled = false;

	public SpeedtestWorker() {
		super();
		config = config.clone();
	}

	public void init(String[] urls) {
		this.urls = urls;
	}

	public void run() {
		log("uploadTest started");
		try {
			ulTest();
		} catch (Throwable e) {
			log(e.toString());
		}
	}

	int[] arr_conn_total;
	int[] arr_conn_elapsed;
	int[] tmp_speed;

	private void ulTest() throws InterruptedException {

		// A worker runs the test once; later calls return at once.
		if (ulCalled) {
			return;
		}
		ulCalled = true;

		long init = System.currentTimeMillis();
		int thread_num = urls.length;
		UploadStream[] uploadStream = new UploadStream[thread_num];
		arr_conn_elapsed = new int[thread_num];
		arr_conn_total = new int[thread_num];
		tmp_speed = new int[thread_num];
		for (int q = 0; q < urls.length; q++) {
			String server_path[] = getServerAndPath(urls[q]);
			if (server_path == null)
				continue;
			uploadStream[q] = new UploadStream(server_path[0], server_path[1],
					config.getUl_ckSize(), config.getErrorHandlingMode(),
					config.getUl_connectTimeout(), config.getUl_soTimeout(),
					config.getUl_recvBuffer(), config.getUl_sendBuffer()) {
				// Any stream error aborts the whole test; the poll loop then sees stopASAP and
				// stops every stream.
				public void onError(String err) {
					SpeedtestWorker.this.log("Upload: FAILED (took "
							+ (System.currentTimeMillis() - init) + "ms)");
					SpeedtestWorker.this.abort();
				}
			};
			Utils.sleep(300);
		}
		Utils.sleep(100);

		long sTime = System.currentTimeMillis();

		boolean graceTimeDone = false;
		long lastLogTime = System.currentTimeMillis();
		long totLaps = 0;
		int num = 0;

		while (true) {
			double time = (System.currentTimeMillis() - sTime);
			if (!graceTimeDone) {
				// Grace time is in seconds and elapsed time is in milliseconds; restarting sTime
				// and the counters drops the bytes sent while connections ramp up.
				if (time >= config.getUl_graceTime() * 1000) {
					for (UploadStream s : uploadStream) {
						if (s != null)
							s.resetUploadCounter();
					}
					sTime = System.currentTimeMillis();
					graceTimeDone = true;
					continue;
				}
			}
			if (stopASAP) {
				log("break..........");
				for (UploadStream s : uploadStream) {
					s.stopASAP();
				}
				for (UploadStream s : uploadStream) {
					s.join();
				}
				getSocketReport(-1);
				break;
			}
			// totLaps holds extra milliseconds earned in auto mode, so the deadline moves out as
			// fast uploads add to it.
			if (time + totLaps >= config.getTime_ul_max() * 1000) {
				log("break..........");
				for (UploadStream s : uploadStream) {
					s.stopASAP();
				}
				for (UploadStream s : uploadStream) {
					s.join();
				}
				getSocketReport(-1);
				break;
			}

			if (graceTimeDone) {
				long totUploaded = 0;
				int i = 0;
				for (UploadStream s : uploadStream) {
					// Bytes times 8000 over milliseconds gives bits per second: 1,250,000 bytes in
					// 1000 ms gives 10,000,000.
					tmp_speed[i++] = (int) (s.getTotalUploaded() * 8000 / Math.max(time, 100));
					totUploaded += s.getTotalUploaded();
				}

				if (time < 100)
					time = 100;
				double progDownloadRatio = totUploaded / (time / 1000);

				if (config.getTime_auto()) {
					// Faster links earn more time: at 4,000,000 bytes/s each poll adds 100 ms, and
					// no poll adds more than 200 ms.
					double bonusTime = (progDownloadRatio * 2.5) / 100000;
					totLaps += (bonusTime > 200) ? 200 : bonusTime;
				}
				// Bytes per second times 8, divided by 1,000,000 or by 1,048,576 for mebibits,
				// gives megabits: 1,250,000 B/s with a factor of 1 gives 10.
				ul = (8 * progDownloadRatio * config
						.getOverheadCompensationFactor()) / ((config.getUseMebibits() ? 1048576 : 1000000));
				if (System.currentTimeMillis() - lastLogTime > 1000) {
					num++;
					lastLogTime = System.currentTimeMillis();
					log("totUploaded = " + totUploaded);
					log(num + "s, " + ul);
					for (int i1 = 0; i1 < tmp_speed.length; i1++) {
						arr_conn_total[i1] = tmp_speed[i1];
						arr_conn_elapsed[i1] = (int) (tmp_speed[i1] / 8) * num;
					}
					getSocketReport(num);

				}
				
				// The tenth one-second report ends the test; setting stopASAP makes the method
				// return without the final upload log.
				if(num==10){
					log("num =" + num + "  stopASAP");

					for (UploadStream s : uploadStream) {
						s.stopASAP();
					}
					for (UploadStream s : uploadStream) {
						s.join();
					}
					getSocketReport(-1);
					
					stopASAP = true;
					break;
				}
			}

			Utils.sleep(100);

		}
		if (stopASAP)
			return;
		log("Upload: " + ul + " (took "
				+ (System.currentTimeMillis() - init) + "ms)");
	}

	/**
	 * Repeated calls do nothing; only the poll loop reads the flag.
	 */
	public void abort() {
		if (stopASAP)
			return;
		log("Manually aborted");
		stopASAP = true;
	}

	private void log(String s) {
		JSpeedTestUtils.log(s);
	}

	double count = 0;
	/**
	 * num -1 marks the closing report, which reuses count from the last periodic report. Otherwise
	 * count sums each connection's bits per second, and (int) count / 8 gives bytes per second, so
	 * 10,000,000 gives 1,250,000. Each elapsed entry is that connection's speed in bytes times num
	 * seconds.
	 */
	private void getSocketReport(int num) {
		try {
			log("timeNum:" + num);
			if (num == -1) {
				SpeedTestService.getInstance().callback_fun_upload(-1,
						(int) count / 8, arr_conn_total, arr_conn_elapsed);
			} else {
				count = 0;
				for (int k = 0; k < urls.length; k++) {
					int size_bytes = arr_conn_total[k];
					double currentSpeed = tmp_speed[k];
					log("currentSpeed:" + currentSpeed);
					count += currentSpeed;
					arr_conn_total[k] = (int) currentSpeed;
					arr_conn_elapsed[k] = (int) (currentSpeed / 8.0 * (num));
				}
				SpeedTestService.getInstance().callback_fun_upload(
						(int) count / 8, num, arr_conn_total, arr_conn_elapsed);
			}

		} catch (Exception err) {
			err.printStackTrace();
			log("getSocketReport error -> " + err.getMessage());
		}
	}

	private String[] getServerAndPath(String server) {
		if (server != null && !server.equals("")) {
			String[] url = new String[2];
			String[] ips = server.split("//");
			String[] s = ips[1].split("/");
			String host = s[0];
			String server_ = ips[0] + "//" + host;
			String path = server.replace(server_, "");
			log("server=" + server_);
			log("path=" + path);
			url[0] = server_;
			url[1] = path;
			return url;
		}
		return null;
	}
}
