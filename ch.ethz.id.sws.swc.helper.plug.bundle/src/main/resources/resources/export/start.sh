#!/bin/sh
# Starts the exported product; the HTTP port is set in configuration/config.ini.
# The OSGi framework jar (the one in the gradle folder of the SWC project) lies next to this file as osgi.jar.
cd "$(dirname "$0")" || exit 1
exec java -jar osgi.jar -configuration configuration -consoleLog "$@"
