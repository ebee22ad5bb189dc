#!/bin/sh
# Installer variables between dollar signs are replaced by ScriptRunner before the script runs
echo "Installed $PRODUCT_NAME$ into $USER_INSTALL_DIR$" > "$INSTALLER_TEMP_DIR$/script_output.txt"
echo "Script for $PRODUCT_NAME$ done"
