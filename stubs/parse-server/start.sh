#!/bin/bash
# Starts the local Parse backend: a throwaway PostgreSQL cluster on 127.0.0.1:55432, then parse-server on http://127.0.0.1:1337/1 with the schema seeded.
# Does nothing when the server already answers. Runtime data goes to run/ (pgdata, files, logs, pid).
set -euo pipefail
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=$DIR/run
PGPORT=55432
URL=http://127.0.0.1:1337/1
healthy() { curl -fsS "$URL/health" 2>/dev/null | grep -q ok; }
if healthy; then echo "parse-server already running"; exit 0; fi

cd "$DIR"
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
mkdir -p "$RUN/logs"

# Postgres refuses to run as root: as root it runs as the postgres user
AS=()
if [ "$(id -u)" = 0 ]; then AS=(runuser -u postgres --); fi
if ! "$PGBIN/pg_isready" -q -h 127.0.0.1 -p $PGPORT; then
	rm -rf "$RUN/pgdata" "$RUN/files"
	mkdir -p "$RUN/pgdata" "$RUN/pgsock"
	[ ${#AS[@]} = 0 ] || chown postgres:postgres "$RUN/pgdata" "$RUN/pgsock"
	"${AS[@]}" "$PGBIN/initdb" -D "$RUN/pgdata" -U postgres -A trust -E UTF8 --no-sync > "$RUN/logs/initdb.log"
	"${AS[@]}" "$PGBIN/pg_ctl" -D "$RUN/pgdata" -l "$RUN/pgsock/postgres.log" -w -t 30 \
		-o "-p $PGPORT -k $RUN/pgsock -c listen_addresses=127.0.0.1 -c fsync=off -c synchronous_commit=off -c full_page_writes=off" start > /dev/null
	"${AS[@]}" "$PGBIN/createdb" -h 127.0.0.1 -p $PGPORT -U postgres parse
fi

mkdir -p "$RUN/files"
cd "$RUN"
nohup node ../node_modules/.bin/parse-server ../config.json > logs/parse-server.out 2>&1 &
echo $! > parse-server.pid
for i in $(seq 1 240); do
	if healthy; then
		node "$DIR/seed.js"
		echo "parse-server up at $URL"
		exit 0
	fi
	kill -0 "$(cat parse-server.pid)" 2>/dev/null || break
	sleep 0.25
done
echo "parse-server failed to start:"; tail -30 logs/parse-server.out; exit 1
