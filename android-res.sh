#!/bin/bash
# Build step run by Maven in generate-sources (see pom.xml):
# 1. copies src/main/java into target/live-src, leaving out the paths given in $1 (pom property "excluded");
# 2. unpacks each AAR, puts its classes on the class path;
# 3. compiles all resources with Debian's aapt into target/resources.ap_ and the R classes.
set -e
t=target; live=$t/live-src
rm -rf $live $t/aar/x $t/generated-sources/r; mkdir -p $live $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
ex=(); while read -r p; do [ -n "$p" ] && ex+=("$p"); done <<< "$1"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  for p in "${ex[@]}"; do [[ $f == $p ]] && continue 2; done
  mkdir -p "$live/$(dirname "$f")"; cp "src/main/java/$f" "$live/$f"
done
res=(); pk=()
for a in $t/aar/*.aar; do
  d=$t/aar/x/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  # Kotlin finds an AAR's top-level functions (e.g. Lifecycle.coroutineScope) through its .kotlin_module.
  [ -f $d/classes.jar ] && { unzip -qo $d/classes.jar 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true; }
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d $d/res ]; then
    grep -rl "<id name=" $d/res | xargs -r sed -i "s/<id name=/<item type=\"id\" name=/g"
    res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
for a in $t/aar-test/*.aar; do
  [ -f $t/aar/$(basename $a) ] && continue
  unzip -p $a classes.jar > $t/aar/x/t.jar; unzip -qo $t/aar/x/t.jar -d $t/test-classes -x 'META-INF/*'
done
pk+=(com.syberel.advert_helper com.meltenix.imagepicker apache.rio.kluas_update)
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
