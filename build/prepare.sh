#!/usr/bin/env bash
# Build steps Maven has no plugin for: puts the classes of the unpacked AARs on the class path, makes R with Debian's
# aapt (the app's resources linked with the AARs' ones), builds the JNI stand-in, and writes Robolectric's config.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/native $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
    d=${a%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a" classes.jar AndroidManifest.xml R.txt res)
    case $d in */monitor|*/espresso-*) out=$t/test-aar-classes ;; *) out=$t/classes ;; esac
    [ -f "$d/classes.jar" ] && (cd $out && jar xf "$OLDPWD/$d/classes.jar")
done

res=(-S src/main/res) pkgs=()
for d in $t/aar/*/; do
    if [ -d "$d/res" ] && [ "${d%/}" != $t/aar/material ]; then   # material's res needs aapt2
        sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/values.xml 2>/dev/null || true
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F $t/resources.ap_

jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o $t/native/librdnativehelper.so stubs/native/rdnativehelper.c

b=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$b/src/main/AndroidManifest.xml
android_resource_apk=$b/$t/resources.ap_
android_custom_package=com.pritetec.registersdk_l1
EOP
