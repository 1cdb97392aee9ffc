/*
 * Drives a UPS through a Protocol. Each operation acts only when the protocol is a GPSER, and
 * otherwise does nothing. It builds GPSER commands that read or write numbered memory cells and
 * runs them at once, schedules them, or queues them. waitForExecution polls the protocol's async
 * progress to report queued commands on a DalmeRelTask. Several resets also clear the matching
 * VirtualVUps fields. downloadHistory reads two cells, then derives a read range from recfirst and
 * reclast and queues one read per record.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.util.Vector;

import dalmerel.ConfChooser;
import dalmerel.DalmeRelTask;

public class Driver {

	private Protocol protocol;

	/**
	 * Only the protocol is kept; the status and messager objects are handed to it here, before any
	 * other call can reach it.
	 */
	public Driver(Protocol protocol, CommStatus commStatus, Messager messager) {
		this.protocol = protocol;
		protocol.setCommStatus(commStatus);
		protocol.setMessager(messager);
	}

	public boolean isFinishedInit() {
		return protocol.isFinishedInit();
	}

	/**
	 * Schedules both status requests with the argument 1.
	 */
	public void doStandardSchedule() throws Exception {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			protocol.scheduleCommand(gpser.requestStatus(), 1);
			protocol.scheduleCommand(gpser.debugStatus(), 1);
		}
	}

	public void doCheckModel() throws Exception {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			// These reads go through preInitExecute rather than syncExecute, unlike the other
			// operations.
			protocol.preInitExecute(gpser.getIdentification());
			protocol.preInitExecute(gpser.getNominal());
		}
	}

	public void doRefresh() throws Exception {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			protocol.syncExecute(gpser.getMemory(59, 2));
		}
	}

	public void doTestGeneral() {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				// Unlike the other tests this one is queued with asyncExecute, so the method
				// returns without waiting; errors while building or queuing are only printed.
				gpser.asyncExecute(gpser.testGeneral());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void doTestPanel() {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				gpser.syncExecute(gpser.testPanel());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void doTestBattery() {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				gpser.syncExecute(gpser.testBattery(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void doShutdown(int sec) {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				gpser.syncExecute(gpser.commandShutdown(sec));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void doReboot(int secShutdown, int minRestore) {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				gpser.syncExecute(gpser.commandRestore(secShutdown, minRestore));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cast is unchecked, so a non-GPSER protocol throws ClassCastException; every exception
	 * reaches the caller.
	 */
	public void downloadHistory(DalmeRelTask task) throws Exception {
		GPSER gpser = (GPSER) protocol;
		// Both event lists are replaced before any read is queued, so events from an earlier
		// download are dropped.
		gpser.vu.EVENTS = new Vector<>();
		gpser.vu.EVENTSTT2 = new Vector<>();
		int size;
		try {
			// Both reads are synchronous, so they complete before recfirst and reclast are used
			// below.
			gpser.syncExecute(gpser.getMemory(59, 1));
			gpser.syncExecute(gpser.getMemory(60, 1));
			// In the hasStoricoSPH layout recfirst and reclast are halved and each cell is read
			// alone; otherwise they index cells directly and each read takes w cells.
			if (ConfChooser.hasStoricoSPH(gpser.vu.UPSSWVERSION)) {
				if (gpser.reclast - gpser.recfirst >= 0) {
					// Without wrap there is one read per halved cell, e.g. recfirst 300 and
					// reclast 340 give 170 - 150 = 20.
					size = ((gpser.reclast / 2) - (gpser.recfirst / 2))
							/ 1;
				} else {
					// A wrapped range adds the 192 cells 128-319, e.g. recfirst 600 and reclast 260
					// give 192 - 300 + 130 = 22 reads.
					size = (192 - gpser.recfirst / 2 + gpser.reclast / 2)
							/ 1;
				}
				if (gpser.reclast - gpser.recfirst >= 0) {
					for (int i = gpser.recfirst / 2; i != gpser.reclast / 2; i++) {
						gpser.asyncExecute(gpser
								.getMemory(i, 1));
					}
				} else {
					// Wrapped reads run up to cell 319 and restart at 128, matching the 192 cells
					// counted above.
					for (int i = gpser.recfirst / 2; i != 320; i++) {
						gpser.asyncExecute(gpser
								.getMemory(i, 1));
					}
					for (int i = 128; i != gpser.reclast / 2; i++) {
						gpser.asyncExecute(gpser
								.getMemory(i, 1));
					}
				}
			} else {
				// A record spans two cells, a TT2 record four.
				int w = gpser.isTT2 ? 4 : 2;
				if (gpser.reclast - gpser.recfirst >= 0) {
					// Each record spans w cells, e.g. recfirst 10 and reclast 30 give 10
					// records of two cells.
					size = (gpser.reclast - gpser.recfirst)
							/ w;
				} else {
					// Example of the wrapped count: recfirst 240, reclast 136 and w 2 give (128 -
					// 240 + 136) / 2 = 12. That is eight reads from 240 to 254 and four from 128
					// to 134.
					size = (128 - gpser.recfirst + gpser.reclast)
							/ w;
				}
				if (gpser.reclast - gpser.recfirst >= 0) {
					// The loop ends on != and steps by w, so reclast - recfirst must be a multiple
					// of w for i to land on reclast.
					for (int i = gpser.recfirst; i != gpser.reclast; i += w) {
						gpser.asyncExecute(gpser
								.getMemory(i, w));
					}
				} else {
					// A wrapped read runs up to cell 255 and then restarts at cell 128, stepping
					// w cells at a time.
					for (int i = gpser.recfirst; i != 256; i += w) {
						gpser.asyncExecute(gpser
								.getMemory(i, w));
					}
					for (int i = 128; i != gpser.reclast; i += w) {
						gpser.asyncExecute(gpser
								.getMemory(i, w));
					}
				}
			}
			// With nothing to read the task is set to 99 of 100 first; waitForExecution still
			// runs, including its final one-second sleep.
			if (size == 0) {
				finishStupidTask(task);
			}
			waitForExecution(task, size);
		} catch (Exception e) {
			// The task shows the failure and leaves the tools as they were.
			throw e;
		}
	}

	public void resetHistory(DalmeRelTask task) {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				if (ConfChooser.hasStoricoSPH(gpser.vu.UPSSWVERSION)) {
					// The SPH layout writes 256 to both cells, which halves to 128, the cell its
					// wrapped loop restarts from; the other layout writes 128, its own restart
					// cell.
					gpser.asyncExecute(gpser.writeNum(59, 256));
					gpser.asyncExecute(gpser.writeNum(60, 256));
				} else {
					gpser.asyncExecute(gpser.writeNum(59, 128));
					gpser.asyncExecute(gpser.writeNum(60, 128));
				}
				gpser.vu.EVENTS = new Vector<>();
				gpser.vu.EVENTSTT2 = new Vector<>();
				// Two writes were queued, so progress is reported out of 2.
				waitForExecution(task, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void finishStupidTask(DalmeRelTask task) throws InterruptedException {
		// Reports 99 of 100, so the task reads as nearly done without any read having run.
		task.setValue(99, 100);
	}

	/**
	 * Polls every 20 ms while commands are pending, e.g. num 8 with progress 3 shows 6 of 8. It
	 * then sleeps one more second after the queue drains.
	 */
	public void waitForExecution(DalmeRelTask task, int num)
			throws InterruptedException {
		while (protocol.getAsyncProgress() > 0) {
			task.setValue(num + 1 - protocol.getAsyncProgress(), num);
			Thread.sleep(20);
		}
		Thread.sleep(1000);
	}

	public void resetClocks(DalmeRelTask task) {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				// Eight zero writes to cells 72 to 79 match the 8 passed to waitForExecution. The
				// three local fields are cleared only after the wait, so an exception leaves them
				// unchanged.
				gpser.asyncExecute(gpser.writeNum(72, 0));
				gpser.asyncExecute(gpser.writeNum(73, 0));
				gpser.asyncExecute(gpser.writeNum(74, 0));
				gpser.asyncExecute(gpser.writeNum(75, 0));
				gpser.asyncExecute(gpser.writeNum(76, 0));
				gpser.asyncExecute(gpser.writeNum(77, 0));
				gpser.asyncExecute(gpser.writeNum(78, 0));
				gpser.asyncExecute(gpser.writeNum(79, 0));
				waitForExecution(task, 8);
				gpser.vu.HYSTORFUNZ = 0;
				gpser.vu.HYSTORBAT = 0;
				gpser.vu.HYSTOROL = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resetContatori(DalmeRelTask task) {
		if (protocol instanceof GPSER) {
			GPSER gpser = (GPSER) protocol;
			try {
				gpser.asyncExecute(gpser.writeNum(64, 0));
				gpser.asyncExecute(gpser.writeNum(65, 0));
				gpser.asyncExecute(gpser.writeNum(66, 0));
				gpser.asyncExecute(gpser.writeNum(67, 0));
				gpser.asyncExecute(gpser.writeNum(68, 0));
				gpser.asyncExecute(gpser.writeNum(69, 0));
				// Here the six local counters are cleared before waiting, so they are zero even if
				// the wait is interrupted.
				gpser.vu.HYSTNUMBAT = 0;
				gpser.vu.HYSTNUMBYP = 0;
				gpser.vu.HYSTNUMSHC = 0;
				gpser.vu.HYSTNUMOVRL = 0;
				gpser.vu.HYSTNUMOVRT = 0;
				gpser.vu.HYSTNUMOTH = 0;
				waitForExecution(task, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public VirtualVUps getGPSERVU() {
		// Casts without a check, so this is valid only when the protocol is a GPSER.
		return ((GPSER)protocol).vu;
	}

	public void startComm() {
		protocol.startComm();
	}
	
	public void endComm() {
		protocol.endComm();
	}
}
