#!/bin/bash
# Sets up and runs the host that univmaxLogging talks to: a real WildFly domain controller
# (org.wildfly:wildfly-dist from Maven Central), not a stand-in.
#   start: unpacks it under target/ on first use, adds the native management interface on
#          port 9999 and the univmax profile, starts it in the background and waits for 9999
#   stop:  ends the process that start started, by its id
set -e
cd "$(dirname "$0")/.."
VERSION=39.0.1.Final
HOME_DIR=target/wildfly-$VERSION
PID_FILE=target/domain-controller.pid

case "$1" in
start)
    if [ ! -d "$HOME_DIR" ]; then
        mvn -B -q dependency:unpack -Dartifact=org.wildfly:wildfly-dist:$VERSION:zip -DoutputDirectory=target -Dmdep.overWriteReleases=true
        "$HOME_DIR/bin/jboss-cli.sh" >/dev/null <<'CLI'
embed-host-controller --host-config=host-primary.xml
/host=primary/core-service=management/management-interface=native-interface:add(sasl-authentication-factory=management-sasl-authentication, interface=management, port=9999)
/profile=univmax:add
/profile=univmax/subsystem=logging:add
/profile=univmax/subsystem=logging/size-rotating-file-handler=FILE:add(file={relative-to=jboss.server.log.dir, path=server.log}, level=INFO)
/profile=univmax/subsystem=logging/root-logger=ROOT:add(level=INFO, handlers=[FILE])
stop-embedded-host-controller
CLI
    fi
    LAUNCH_JBOSS_IN_BACKGROUND=1 "$HOME_DIR/bin/domain.sh" --host-config=host-primary.xml \
        </dev/null >target/domain-controller.log 2>&1 &
    echo $! > "$PID_FILE"
    for i in $(seq 120); do
        (exec 3<>/dev/tcp/127.0.0.1/9999) 2>/dev/null && exit 0
        sleep 1
    done
    echo "domain controller did not answer on port 9999, see target/domain-controller.log" >&2
    exit 1
    ;;
stop)
    [ -f "$PID_FILE" ] || exit 0
    PID=$(cat "$PID_FILE")
    kill "$PID" 2>/dev/null || true
    while kill -0 "$PID" 2>/dev/null; do sleep 1; done
    rm -f "$PID_FILE"
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
