#!/bin/sh
sleep 5
echo "late" > "$INSTALLER_TEMP_DIR$/late.txt"
