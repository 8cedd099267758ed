#!/usr/bin/env bash
# Starts Debian's PostgreSQL on localhost:5432 (run as root) with the mail queue database: role and database
# "swc" (password "swc") and the schema LIS_MGR of 008_mail. Can be run again: it only does what is missing.
# Settings for Config Admin PID ethz.swc.mail.jdbc: jdbc:postgresql://localhost:5432/swc, user swc, password swc.
set -euo pipefail
cd "$(dirname "$0")/.."

version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_lsclusters -h | grep -q "^$version main .* online" || pg_ctlcluster "$version" main start

psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'swc'")" = 1 ] \
	|| psql_admin -c "CREATE ROLE swc LOGIN PASSWORD 'swc'"
[ "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = 'swc'")" = 1 ] \
	|| psql_admin -c "CREATE DATABASE swc OWNER swc"
PGPASSWORD=swc PGOPTIONS="-c client_min_messages=warning" psql -v ON_ERROR_STOP=1 -q -h localhost -U swc -d swc -f 008_mail/src/main/sql/lis_mgr.sql
