#!/bin/bash
# Starts the stand-in for the UPS device (stubs/upsstandin/UpsStandIn.java) on one end of a socat
# pseudo-terminal pair; the program opens the other end as its serial port. Run after
# `mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt` (README).
#
# Usage: stubs/ups-standin.sh FAMILY [APP_LINK]
#   FAMILY     model family code: OC1, TM2, SPH, TT2, LC1, ...
#   APP_LINK   link the program opens as its port (default /tmp/ups-app)
# Environment:
#   UPS_DEV       link the stand-in serves (default /tmp/ups-dev)
#   UPS_MODE      error control: 0 checksum (default), 1 CRC
#   UPS_FIRMWARE  firmware version (default SWM020-01-20, SWM027-01-20 for LC1)
#   UPS_ALARMS    debug-status alarm bits and fault locks, STATUS,FAULTLOCK: STATUS the five status
#                 bytes as 10 hex digits (bits 0-6), FAULTLOCK the 32 fault-lock bits as 8 hex digits,
#                 fault lock 1 the leftmost (default 0006000400,00000000)
#   UPS_CLOCK     0: a unit without a clock (GT refused)
#   UPS_WATT      nominal power in W (default 700, of 1000 VA)
#   UPS_PARALLEL  parallel flag of the identification (default 0, not parallel)
# The stand-in logs each request on stdout; stopping the script stops it and socat.
cd "$(dirname "$0")/.." || exit 1
family=${1:?usage: $0 FAMILY [APP_LINK]}
app=${2:-/tmp/ups-app}
dev=${UPS_DEV:-/tmp/ups-dev}

rm -f "$dev" "$app"  # stale links from an earlier run would be taken for the new ones
socat -d -d pty,raw,echo=0,link="$dev" pty,raw,echo=0,link="$app" &
socat_pid=$!
trap 'kill $java_pid 2>/dev/null; wait $java_pid 2>/dev/null; kill $socat_pid 2>/dev/null' EXIT
trap 'exit 143' TERM INT
for i in $(seq 50); do
    [ -e "$dev" ] && [ -e "$app" ] && break
    sleep 0.1
done

java -cp target/classes upsstandin.UpsStandIn "$dev" "$family" "${UPS_MODE:-0}" ${UPS_FIRMWARE:+"$UPS_FIRMWARE"} &
java_pid=$!
wait $java_pid
