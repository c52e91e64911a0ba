#!/bin/bash
# Readies this machine for the library and its tests; safe to run twice:
# memcached on 127.0.0.1:11211 (shared level) and :11212 (local level), installed from Debian's packages when
# missing; MariaDB (database commercial, src/main/resources/schema.sql) and Redis, started only if they don't
# answer; the stand-ins for the MCQ queue (:22201) and the business-info service (:18080), (re)started in the
# background from this checkout, their output in target/stub-PORT.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
  for _ in $(seq 150); do answers "$1" && return 0; sleep 0.2; done
  echo "127.0.0.1:$1 does not answer" >&2
  return 1
}

if ! command -v memcached >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq memcached >/dev/null
fi
for port in 11211 11212; do
  answers $port || memcached -d -u root -l 127.0.0.1 -p $port
  wait_for $port
done

answers 3306 || start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
answers 6379 || redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no \
  --dir /var/lib/redis --logfile /var/log/redis/ci.log
wait_for 3306
wait_for 6379
mariadb -h127.0.0.1 -uroot -e 'CREATE DATABASE IF NOT EXISTS commercial'
mariadb -h127.0.0.1 -uroot commercial < src/main/resources/schema.sql

start_stand_in() { # port, then the command that serves it; one started before, perhaps from another checkout, is replaced
  local port=$1
  shift
  pkill -f "$*" || true
  for _ in $(seq 50); do answers "$port" || break; sleep 0.1; done
  nohup setsid "$@" > "target/stub-$port.log" 2>&1 < /dev/null &
  wait_for "$port"
}
start_stand_in 22201 java stubs/McqServer.java 22201
start_stand_in 18080 java stubs/BusinessInfoServer.java 18080 stubs/business-info.tsv
echo "memcached, MariaDB, Redis, the MCQ and business-info stand-ins answer"
