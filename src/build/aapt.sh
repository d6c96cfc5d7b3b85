#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path (target/classes) and has
# Debian's aapt generate R for the project and for every library that has resources.
set -e
target="$1"
rm -rf "$target/aar" "$target/generated-sources/r" "$target/resources.ap_"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=""
pkgs=""
for f in "$target"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    d="$target/aar/$n"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        # unzip says 11 for a jar with nothing to take, such as support-v4's empty one
        if [ -f "$j" ]; then unzip -qo "$j" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # androidx.core's res repeats support-compat's under other formats: its R comes from those
        case "$n" in androidx.*) ;; *) res="$res -S $d/res" ;; esac
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs:$p"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "${pkgs#:}" 2>&1 | grep -v -i "warning" || true
test -f "$target/resources.ap_"
