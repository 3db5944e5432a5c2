#!/usr/bin/env bash
# Runs aapt (Debian package 'aapt', Android 10 aapt v1, linked against Debian's framework-res.apk, API 29) over the app's res + all unpacked AAR res dirs:
#  - writes R.java for the app package, for the packages the code reads R from ($R_PACKAGES) and for every AAR package
#    (--extra-packages), so library code like androidx.appcompat.R$styleable exists at run time
#  - writes the binary resources apk that Robolectric loads (android_resource_apk)
#  - writes com/android/tools/test_config.properties for Robolectric
#  - copies src/main/java, less the files named in left-out.txt, to $SRC_IN: the sources the build compiles
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${GEN:?}" "${FRAMEWORK:?}" "${SRC_IN:?}"
AARS="$TARGET/aars"           # *.aar copied there by maven-dependency-plugin:copy-dependencies
AAR="$TARGET/aar"             # exploded: $AAR/<g.a>/{classes.jar,libs/,res/,AndroidManifest.xml}
CLASSES="$TARGET/classes"     # project.build.outputDirectory: on every compile and test class path
OUT="$TARGET/android"
mkdir -p "$GEN" "$OUT" "$AAR" "$CLASSES"
# 0) the sources in the build
rm -rf "$SRC_IN"; mkdir -p "$SRC_IN"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | { grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$BASEDIR/left-out.txt") || true; } \
  | tar -C "$BASEDIR/src/main/java" -cf - -T - | tar -C "$SRC_IN" -xf -
# 1) explode AARs and merge their classes.jar (+ libs/*.jar) into target/classes
for f in "$AARS"/*.aar; do
  n=$(basename "$f" .aar); d="$AAR/$n"
  [ -f "$d/.stamp" ] && [ "$d/.stamp" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
  done
  # aapt v1 does not know AAPT2's <id name="x"/> shorthand in values: rewrite to <item type="id" .../>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
    # nor a layout's forward reference to an id declared further down (@id/x): declare it where it is named
    find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  fi
  touch "$d/.stamp"
done
# 2) aapt
S_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=(${R_PACKAGES//:/ })
for d in "$AAR"/*/; do
  d="${d%/}"
  # only AARs that ship resources get an R class (their code reads <pkg>.R at run time)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
# the app's assets go into the apk, where Robolectric's AssetManager reads them
[ -d "$BASEDIR/src/main/assets" ] && S_ARGS+=(-A "$BASEDIR/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$GEN" -M "$BASEDIR/src/main/AndroidManifest.xml" "${S_ARGS[@]}" \
  -I "$FRAMEWORK" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_"
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$BASEDIR/src/main/assets
android_custom_package=com.tortafen.naviking3d
PROPS
