#!/bin/bash
# Stops the parse-server and the PostgreSQL cluster that start.sh started.
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=$DIR/run
if [ -f "$RUN/parse-server.pid" ]; then
	kill "$(cat "$RUN/parse-server.pid")" 2>/dev/null
	rm -f "$RUN/parse-server.pid"
fi
if [ -s "$RUN/pgdata/PG_VERSION" ]; then
	PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
	AS=()
	if [ "$(id -u)" = 0 ]; then AS=(runuser -u postgres --); fi
	"${AS[@]}" "$PGBIN/pg_ctl" -D "$RUN/pgdata" -m fast -w stop > /dev/null 2>&1
fi
exit 0
