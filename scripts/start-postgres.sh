#!/usr/bin/env bash
# Starts the local PostgreSQL cluster on 127.0.0.1:5432 and makes the role the server and the
# tests use (user algas, password algas, allowed to create its databases). Run as root.
set -euo pipefail
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main >/dev/null
pg_ctlcluster "$version" main start 2>/dev/null || true
for i in $(seq 1 30); do pg_isready -h 127.0.0.1 -q && break; sleep 1; done
su postgres -c "psql -qtc \"SELECT 1 FROM pg_roles WHERE rolname='algas'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE ROLE algas LOGIN CREATEDB PASSWORD 'algas'\""
su postgres -c "psql -qc 'DROP DATABASE IF EXISTS algas_test'"
