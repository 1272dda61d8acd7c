#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build folder>/aars (classes onto the class path) and runs Debian's aapt
# over the app's resources and the libraries': R for the app and each library package, and
# resources.ap_, the resource APK that Robolectric loads; all in the build folder (argument 1, default target).
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes
res=(); pkgs=()
for kind in main test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    for aar in $t/aars/$kind/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1; fi
        done
        [ $kind = main ] || continue
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        # androidx.cardview.R is the project's own file (src/main/java/androidx/cardview/R.java).
        if [ -s "$d/R.txt" ] && [ "$p" != androidx.cardview ]; then pkgs+=("$p"); fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J $t/generated-sources/r -F $t/resources.ap_
